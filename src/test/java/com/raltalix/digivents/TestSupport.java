package com.raltalix.digivents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.synchro.ContentDownloader;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.DigiventsServer;

/**
 * The server stand-in on its shipped data, started once for the test run, and waiting on the main looper.
 */
public final class TestSupport {
    private static DigiventsServer server;

    public static Digivents app() {
        return (Digivents) RuntimeEnvironment.getApplication();
    }

    /**
     * Points the app at the stand-in, started on a free port.
     */
    public static synchronized DigiventsServer server() throws Exception {
        if (server == null)
            server = DigiventsServer.start(new File(System.getProperty("stubs.data")), 0);
        ApplicationData_V2.BASE_URL = ApplicationData_V2.PUBLIC_PATH_URL = server.url();
        return server;
    }

    /**
     * Loads the build's event from the stand-in, as the splash does.
     */
    public static Digivents loadEvent() throws Exception {
        server();
        ContentDownloader.downloadAll(app(), false, true);
        return app();
    }

    /**
     * The next screen that the app starts, waiting for it as idleUntil does; null when none starts. The system's
     * permission dialog, which a screen may ask for on the way, is passed over.
     */
    public static Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }

    /**
     * Taps the screen's menu button and waits for its drawer to open: the host draws no frames, so each step moves
     * the drawer's slide as a frame would. Returns the drawer's list, the event's menu.
     */
    public static ListView openMenu(Activity screen) {
        screen.findViewById(R.id.menu_button).performClick();
        DrawerLayout drawer = screen.findViewById(R.id.relativeLayoutMain);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        return screen.findViewById(R.id.lvMenu);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
