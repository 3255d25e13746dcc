/*
 * Tests the rows and switches of OptionsActivity for a signed-in user of a multi-event build.
 * setUp loads the event, enables the change-of-event row, signs in a user and sets the push
 * library's external user ID. open() must run before tap(), because it sets screen and reads the
 * labels of the laid-out rows. The tests cover the document download, the password change, a
 * logout that waits on the push library, the two change-of-event routes and the push switches with
 * their failure case.
 */
package com.raltalix.digivents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.goapp.pushnotifications.GoAppPush;
import com.google.gson.Gson;
import com.raltalix.digivents.activities.*;
import com.raltalix.digivents.domain.models.EvtUser;
import com.raltalix.digivents.synchro.ContentDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private Digivents app;
    private OptionsActivity screen;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.loadEvent();
        app.getConfigConstants().EVENTO_SINGOLO = false; // offers the change of event
        app.getApplicationData().signIn("anna", new Gson().fromJson(
                "{id:1001,nome:'Anna',cognome:'Rossi',azienda:'Acme Srl'}", EvtUser.class), "c");
        GoAppPush.setExternalUserId("1001");
    }

    private List<String> open() {
        screen = Robolectric.buildActivity(OptionsActivity.class, new Intent(app, OptionsActivity.class)).setup().get();
        ListView lv = screen.findViewById(R.id.lvOptions);
        List<String> rows = new ArrayList<>();
        // Reads only rows laid out as children, so a list taller than the screen would return
        // fewer labels than it has.
        for (int i = 0; i < lv.getChildCount(); i++)
            rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.tvSimpleDescrizione)).getText().toString());
        return rows;
    }

    private void tap(int row) {
        ListView lv = screen.findViewById(R.id.lvOptions);
        // The position is also passed as the row ID.
        lv.performItemClick(lv.getChildAt(row), row, row);
    }

    private Intent started() {
        return TestSupport.nextStartedActivity();
    }

    @Test
    public void rowsDoWhatTheySay() throws Exception {
        assertEquals("[Scarica tutti i documenti, Esci Anna Rossi, Cambia password, Cambia evento]", open().toString());

        tap(0);
        File docs = new File(app.getFilesDir(), "documents");
        assertTrue(TestSupport.idleUntil(() -> new File(docs, "mappa.pdf").length() > 0));
        // The names are sorted so the order of list() does not matter. list() returns null if the
        // folder is missing, which would throw here.
        assertEquals("[mappa.pdf, programma.pdf]", new java.util.TreeSet<>(Arrays.asList(docs.list())).toString());

        tap(2);
        Intent pwd = started();
        assertEquals(CambioPasswordActivity.class.getName(), pwd.getComponent().getClassName());
        assertEquals("anna", pwd.getStringExtra("user"));
        assertEquals(1001, pwd.getLongExtra("idUser", 0));

        // a slow push server: the tap returns at once, and the logout ends when the server answers
        CountDownLatch held = new CountDownLatch(1), answer = new CountDownLatch(1);
        // This thread holds the lock on the push class, so any synchronized static call to it
        // waits. held makes sure the lock is taken before the tap, and the 10-second await frees
        // it even if answer is never counted down.
        new Thread(() -> {
            synchronized (GoAppPush.class) {
                held.countDown();
                try {
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        }).start();
        held.await();
        tap(1);
        // The user is still signed in right after the tap, so the logout did not run to its end on
        // the tapping thread.
        assertNotNull(app.getApplicationData().USER_FULL());
        answer.countDown();
        // After the lock is released, the logout ends by starting the splash and clearing the
        // user, the push user ID and the live connection.
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertNull(app.getApplicationData().USER_FULL());
        assertNull(GoAppPush.getExternalUserId());
        assertFalse(app.getDigiventsLiveServer().isConnected());
    }

    @Test
    public void event94RowsAndUpperCaseDocuments() throws Exception {
        // Event 94 has its own, shorter row set, with a different label for the password row.
        app.getApplicationData().ID_EVENTO(94);
        assertEquals("[Scarica tutti i documenti, Cambio Password]", open().toString());
        tap(1);
        assertEquals(CambioPasswordActivity.class.getName(), started().getComponent().getClassName());

        app.getApplicationData().ID_EVENTO(101);
        ContentDownloader.downloadAll(app, false, true);
        open();
        tap(0);
        File saved = new File(app.getFilesDir(), "documents/Regolamento.PDF");
        assertTrue(TestSupport.idleUntil(() -> saved.length() > 0));
    }

    @Test
    public void changeOfEventRestartsWhereTheRulesSay() throws Exception {
        // a build without its own event goes to the client's events; a DIGIVENTS_READY one to the choice
        app.getConfigConstants().ID_EVENTO = 0;
        app.getApplicationData().ID_EVENTO(100);
        open();
        tap(3);
        // The confirmation names the current event, and only the positive button goes on.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().endsWith(" Expo Demo 2027?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent eventi = started();
        assertEquals(EventiActivity.class.getName(), eventi.getComponent().getClassName());
        assertEquals(7, eventi.getLongExtra("ID_CLIENTE", 0));
        // Leaving for the events list also clears the current event.
        assertNull(app.getApplicationData().evento());

        app.getApplicationData().ID_EVENTO(100);
        // The previous step cleared the event, so it is loaded again before the second route.
        TestSupport.loadEvent();
        app.getConfigConstants().DIGIVENTS_READY = true;
        // The event tag is added so that its removal on the change of event can be checked.
        GoAppPush.addTag("event_100");
        open();
        tap(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the choice, and the logout's splash, started when the logout ends, which finds no event
        List<String> screens = Arrays.asList(started().getComponent().getClassName(), started().getComponent().getClassName());
        assertTrue(screens.contains(SceltaEventoActivity.class.getName()) && screens.contains(SplashActivity.class.getName()));
        assertFalse(GoAppPush.getTags().contains("event_100"));
        assertNull(app.getApplicationData().USER_FULL());
    }

    @Test
    public void pushSwitches() {
        open();
        Switch push = screen.findViewById(R.id.swPush);
        Switch social = screen.findViewById(R.id.swPushSocial);
        View socialRow = screen.findViewById(R.id.rlPushSocial);
        // Push is on at first, and the social row shows only while it stays on.
        assertTrue(push.isChecked());
        assertEquals(View.VISIBLE, socialRow.getVisibility());

        push.setChecked(false);
        // Turning push off hides the social row asynchronously and saves the off state.
        assertTrue(TestSupport.idleUntil(() -> socialRow.getVisibility() == View.GONE));
        assertFalse(app.getPrefHelper().pushEnabled());
        push.setChecked(true);
        assertTrue(TestSupport.idleUntil(() -> GoAppPush.getTags().contains("event_100")));
        assertTrue(TestSupport.idleUntil(() -> socialRow.getVisibility() == View.VISIBLE));

        social.setChecked(false);
        // Turning social off sets the social_notifications tag to "0" and shows a toast.
        assertTrue(TestSupport.idleUntil(() -> "0".equals(GoAppPush.getTag("social_notifications"))
                && "Notifiche social disattivate".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(app.getPrefHelper().pushSocial());

        // the device lost its user: the alert, the switch back, the choice not saved
        GoAppPush.removeExternalUserId();
        social.setChecked(true);
        // The latest dialog is the wait shown by the switch change, and its closing marks the end
        // of the attempt.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.idleUntil(() -> !wait.isShowing()));
        assertFalse(social.isChecked());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(app.getPrefHelper().pushSocial());
    }
}
