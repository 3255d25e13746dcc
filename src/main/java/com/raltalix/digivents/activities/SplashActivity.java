package com.raltalix.digivents.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.R;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.synchro.ContentDownloader;

/**
 * The launcher: without an event it opens the event choice; else it loads the event's data from the server
 * when none is stored, asks for the sign-in when the event wants it, and opens the landing screen. A tapped
 * notification opens it too (TARGET_ACTIVITY and its ids), and it starts the same way.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        ApplicationData_V2 data = ((Digivents) getApplicationContext()).getApplicationData();
        if (data.ID_EVENTO() <= 0) {
            open(new Intent(this, SceltaEventoActivity.class));
        } else if (data.evento() != null) {
            openEvent();
        } else {
            new Thread(() -> {
                try {
                    ContentDownloader.downloadAll(this, true, true);
                    runOnUiThread(this::openEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        Utility.showToast(this, getString(R.string.download_error));
                        finish();
                    });
                }
            }).start();
        }
    }

    private void openEvent() {
        ApplicationData_V2 data = ((Digivents) getApplicationContext()).getApplicationData();
        if (data.evento().isAutenticazione() && !data.LOGGED) {
            Intent signin = new Intent(this, SigninActivity.class);
            signin.putExtra("clazz", OptionsActivity.class.getName());
            open(signin);
        } else {
            open(new Intent(this, OptionsActivity.class));
        }
    }

    private void open(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Opens the social wall of a tapped notification; the splash routes it as at start.
     */
    public static void startSocialActivity(Digivents application, long idTipoOggetto, long idWall, long idPost, boolean newTask) {
        Intent splash = new Intent(application, SplashActivity.class);
        if (newTask)
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        splash.putExtra("TARGET_ACTIVITY", "SOCIAL");
        splash.putExtra("ID_TO", idTipoOggetto);
        splash.putExtra("ID_W", idWall);
        splash.putExtra("ID_P", idPost);
        application.startActivity(splash);
    }
}
