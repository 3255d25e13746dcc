/*
 * Signs the user in, then opens the screen whose class name came in the clazz extra. The button
 * passes both fields to signIn. signIn shows a non-cancelable wait dialog and runs the blocking
 * server call on a worker thread. On success it stores the user and the cookie, then returns to
 * the UI thread to dismiss the dialog and continue; on failure it dismisses the dialog and shows
 * the error.
 */
package com.raltalix.digivents.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.services.ServiceFactory;
import com.raltalix.digivents.application.services.ServiceResponse;
import com.raltalix.digivents.domain.models.EvtUser;
import com.raltalix.digivents.gateways.PushGateway;

import retrofit2.Response;

/**
 * Signs the user in with user name and password (Auth.ashx); on success the user and the server's cookie are
 * stored and the screen named by the "clazz" extra opens with this screen's extras; the server's error text shows
 * in an alert.
 */
public class SigninActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        // The sign-in is the way in: the event's menu stays closed, as with PdfViewerActivity's LOCK_NAVIGATION.
        ((DrawerLayout) findViewById(R.id.relativeLayoutMain)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Hiding the menu button too closes the other way into the drawer.
        findViewById(R.id.menu_button).setVisibility(View.GONE);

        View btnAccedi = findViewById(R.id.btnAccedi);
        btnAccedi.setBackground(ThemeSettings.Buttons.getBackgroundDrawable(getDigiventsContext()));
        btnAccedi.setOnClickListener(v -> signIn(
                ((EditText) findViewById(R.id.etUsername)).getText().toString(),
                ((EditText) findViewById(R.id.etPassword)).getText().toString()));
    }

    @Override
    public boolean showHeaderImage() { return false; }

    private void signIn(String username, String password) {
        // The cookie stored earlier, possibly null, goes with the request.
        String cookie = Utility.loadUserPreference(this, "AUTH_COOKIE");
        long idEvento = getApplicationData().ID_EVENTO();
        // ANDROID_ID identifies this device to the server.
        String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ProgressDialog wait = Utility.showWaitDialog(this, false);

        new Thread(() -> {
            try {
                Response<ServiceResponse<EvtUser>> response = ServiceFactory.getService()
                        .authenticateUser(cookie, idEvento, username, password, udid).execute();
                ServiceResponse<EvtUser> r = response.body();
                // A non-empty error text becomes the exception message, which the catch below
                // shows in the alert. A null body, as from an unsuccessful HTTP response, also
                // throws here and lands in the same catch.
                if (r.error != null && !r.error.isEmpty())
                    throw new Exception(r.error);

                // The Set-Cookie header of this response becomes the stored cookie.
                getApplicationData().signIn(username, r.result, response.headers().get("Set-Cookie"));
                getDigiventsContext().getPrefHelper().allowEditPassword(true);
                // Push registration is best effort: a failure is only logged, and the sign-in
                // still succeeds.
                try {
                    PushGateway.addDeviceToUser(getDigiventsContext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                runOnUiThread(() -> {
                    wait.dismiss();
                    // All of this screen's extras, clazz included, are copied onto the target.
                    // finish() then takes the sign-in screen off the back stack.
                    startActivity(new Intent().setClassName(this, getIntent().getStringExtra("clazz")).putExtras(getIntent()));
                    finish();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    wait.dismiss();
                    Utility.showAlert(this, e.getMessage());
                });
            }
        }).start();
    }
}
