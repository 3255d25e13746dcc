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
 * notification opens it too (TARGET_ACTIVITY and its ids, or Launch-Url): it starts the same way and then opens
 * that target.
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
            // A tapped notification comes back here after the sign-in, with its target and ids.
            Intent signin = new Intent(this, SigninActivity.class).putExtras(getIntent());
            signin.putExtra("clazz", (tapped() ? SplashActivity.class : OptionsActivity.class).getName());
            open(signin);
        } else {
            startActivity(new Intent(this, OptionsActivity.class));
            openTarget();
            finish();
        }
    }

    private boolean tapped() {
        return getIntent().hasExtra("TARGET_ACTIVITY") || getIntent().hasExtra("Launch-Url");
    }

    /**
     * Opens the target of a tapped notification, above the landing screen, with its ids.
     */
    private void openTarget() {
        Intent tap = getIntent();
        String target = tap.getStringExtra("TARGET_ACTIVITY");
        if (tap.hasExtra("Launch-Url"))
            startActivity(new Intent(this, HtmlActivity.class).putExtra("url", tap.getStringExtra("Launch-Url")));
        else if ("CHAT".equals(target))
            startActivity(new Intent(this, ChatActivity.class).putExtras(tap));
        else if ("MESSAGE".equals(target))
            startActivity(new Intent(this, PushMessageActivity.class).putExtras(tap));
        else if ("SOCIAL".equals(target))
            startSocialActivity((Digivents) getApplicationContext(), tap.getLongExtra("ID_TO", 0), tap.getLongExtra("ID_W", 0), tap.getLongExtra("ID_P", 0), true);
    }

    private void open(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Opens the social wall of a tapped notification.
     */
    public static void startSocialActivity(Digivents application, long idTipoOggetto, long idWall, long idPost, boolean newTask) {
        Intent social = new Intent(application, SocialActivity.class);
        if (newTask)
            social.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        social.putExtra("ID_TO", idTipoOggetto);
        social.putExtra("ID_W", idWall);
        social.putExtra("ID_P", idPost);
        application.startActivity(social);
    }
}
