/*
 * Runs the app's real launch chain under Robolectric against the stub server. Each screen is built
 * from the intent the previous screen started, and the loop stops once no further screen is
 * started. The last screen built is the one whose texts are printed, first its window and then the
 * drawer list returned by TestSupport.openMenu. The server runs for the whole walk and is stopped
 * in the finally block, so a failing screen does not leave it running.
 */
package com.raltalix.digivents;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.activities.SplashActivity;
import com.raltalix.digivents.ui.components.fontawesome.TextAwesome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;

import stubs.server.DigiventsServer;

/**
 * Starts the app as Android does (README: mvn test -Dtest=AppLauncher): the server stand-in on the shipped data at
 * the app's own server setting, the launcher screen, each screen that it opens in turn, and prints the screen it
 * lands on with its texts, then the rows of its menu drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The port comes from the app's own BASE_URL, so the app's requests reach this server
        // without any change to its setting.
        DigiventsServer server = DigiventsServer.start(new File(System.getProperty("stubs.data")),
                URI.create(ApplicationData_V2.BASE_URL).getPort());
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(TestSupport.app(), SplashActivity.class);
            Activity screen = null;
            // The loop starts with a non-null intent, so screen is never null after it. If the
            // splash starts nothing, the splash itself is the landing screen.
            while (intent != null) {
                // The class is read from the intent's component, so only explicit intents work
                // here. An implicit intent would throw a NullPointerException, and a class that is
                // not an Activity fails in asSubclass.
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                System.out.println("opened " + screen.getClass().getSimpleName());
                intent = TestSupport.nextStartedActivity();
            }
            System.out.println("landed on " + screen.getClass().getSimpleName() + ":");
            print(screen.getWindow().getDecorView());
            System.out.println("its menu (drawer), opened by the menu button:");
            print(TestSupport.openMenu(screen));
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and prints each non-empty text. A view that is INVISIBLE or GONE
     * is skipped together with everything below it.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // ListView is tested before ViewGroup because its children are only the laid-out rows.
        // Asking the adapter for every position with a null convertView prints rows that were
        // never laid out.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                print(list.getAdapter().getView(i, null, list));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && !(view instanceof TextAwesome) && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
