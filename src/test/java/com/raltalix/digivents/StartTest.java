package com.raltalix.digivents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltalix.digivents.activities.OptionsActivity;
import com.raltalix.digivents.activities.SceltaEventoActivity;
import com.raltalix.digivents.activities.SigninActivity;
import com.raltalix.digivents.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent splashOpens() {
        // setup() runs the splash through create, start and resume with a launcher-style intent.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // This is null when the splash starts nothing within about ten seconds.
        return TestSupport.nextStartedActivity();
    }

    @Test
    public void splashLoadsTheEventFromTheServerAndOpensTheLandingScreen() throws Exception {
        TestSupport.server();
        Intent next = splashOpens();

        assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Expo Demo 2027", TestSupport.app().getApplicationData().evento().getDenominazione());
        // findAgenda(10) must return more than ten items, which shows that the agenda was
        // downloaded along with the event.
        assertTrue(TestSupport.app().getApplicationData().findAgenda(10).size() > 10);
        // Builds the landing screen from the splash's own intent, so it has to open on the loaded
        // data without throwing.
        Robolectric.buildActivity(OptionsActivity.class, next).setup();
    }

    @Test
    public void splashAsksForTheEventOrTheSignIn() throws Exception {
        TestSupport.server();
        Digivents app = TestSupport.app();
        // The app data persists across both splash launches, so each expectation below depends
        // only on the event id set just before it.
        app.getApplicationData().ID_EVENTO(0);
        assertEquals(SceltaEventoActivity.class.getName(), splashOpens().getComponent().getClassName());

        app.getApplicationData().ID_EVENTO(101);
        Intent signin = splashOpens();
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        // The screen to open after signing in travels by class name in the clazz extra.
        assertEquals(OptionsActivity.class.getName(), signin.getStringExtra("clazz"));
    }
}
