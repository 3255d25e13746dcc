/*
 * Drives the business-card exchange end to end against the stub server. SigninActivity first
 * rejects a wrong password with an alert, then on the right one starts the activity named in its
 * clazz extra and finishes itself. Each scan clicks the card screen's button, fills in the capture
 * screen and passes its result back to the card screen with receiveResult. A new contact posts a
 * row to server.contacts and opens ViewProfileActivity with IS_NEW_CONTACT, while a repeat or the
 * user's own code only raises an alert.
 */
package com.raltalix.digivents;

import static com.raltalix.digivents.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalix.digivents.activities.QrCaptureActivity;
import com.raltalix.digivents.activities.ScambioBigliettinoActivity;
import com.raltalix.digivents.activities.SigninActivity;
import com.raltalix.digivents.activities.ViewProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.DigiventsServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardTest {

    /** Sign in, my card, then scans: a new user by check-in code and by QrCode, a repeat and my own code. */
    @Test
    public void signInThenExchangeCards() throws Exception {
        Digivents app = TestSupport.loadEvent();
        DigiventsServer server = TestSupport.server();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Intent intent = new Intent(app, SigninActivity.class).putExtra("clazz", ScambioBigliettinoActivity.class.getName());
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
        signIn(signin, "anna", "sbagliata");
        // The sign-in answer comes back asynchronously, so the test waits for the alert text
        // instead of reading it at once.
        assertTrue(idleUntil(() -> "Nome utente o password non validi".equals(alert())));
        signIn(signin, "anna", "anna2027");
        Intent cardIntent = TestSupport.nextStartedActivity();
        assertEquals(ScambioBigliettinoActivity.class.getName(), cardIntent.getComponent().getClassName());
        // The sign-in screen finishes itself after success, so it is not left under the card
        // screen.
        assertTrue(signin.isFinishing());
        assertEquals(1001, app.getApplicationData().ID_USER());

        ScambioBigliettinoActivity card = open(cardIntent);
        assertEquals("Anna Rossi", text(card, R.id.lbl_utente));
        assertEquals("Acme Srl", text(card, R.id.lbl_azienda));
        assertNotNull(((ImageView) card.findViewById(R.id.ivQrCode)).getDrawable());

        // Counted before scanning, so the later checks use differences and do not depend on
        // contacts already held by the shared server.
        int sent = server.contacts.size();
        Intent profile = scanAndAdd(card, "GOAPP_CHECKIN_100_U_1002");
        assertEquals(1002, profile.getLongExtra("idm", 0));
        // The new contact row records the scanning user, 1001, as IdUtente.
        assertEquals(1001, server.contacts.get(sent).get("IdUtente").getAsLong());
        ViewProfileActivity view = Robolectric.buildActivity(ViewProfileActivity.class, profile).setup().get();
        assertEquals("Marco Bianchi", text(view, R.id.lbl_utente));
        // The scanned user has no company, so the company label is hidden instead of left empty.
        assertEquals(View.GONE, view.findViewById(R.id.lbl_azienda).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lbl_nuovo_contatto).getVisibility());

        // Each added contact finishes the card screen (checked in scanAndAdd), so every scan needs
        // a freshly built one.
        assertEquals(1003, scanAndAdd(open(cardIntent), "QR-GIULIA").getLongExtra("idm", 0));

        card = open(cardIntent);
        scan(card, "QR-MARCO");
        assertTrue(idleUntil(() -> app.getString(R.string.contact_already_added).equals(alert())));
        // A check-in code for the signed-in user's own ID, 1001, is rejected with qr_sbagliato.
        scan(card, "GOAPP_CHECKIN_100_U_1001");
        assertTrue(idleUntil(() -> app.getString(R.string.qr_sbagliato).equals(alert())));
        // Only the two new contacts, 1002 and 1003, reached the server; the repeat and the own
        // code added nothing.
        assertEquals(sent + 2, server.contacts.size());
    }

    private static void signIn(SigninActivity signin, String user, String password) {
        ((EditText) signin.findViewById(R.id.etUsername)).setText(user);
        ((EditText) signin.findViewById(R.id.etPassword)).setText(password);
        signin.findViewById(R.id.btnAccedi).performClick();
    }

    private static ScambioBigliettinoActivity open(Intent intent) {
        return Robolectric.buildActivity(ScambioBigliettinoActivity.class, intent).setup().get();
    }

    /** The button, then the scanner stand-in with the read text, whose result goes back to the card screen. */
    private static void scan(ScambioBigliettinoActivity card, String read) {
        card.findViewById(R.id.btn_nuovo).performClick();
        // Read from the card's own shadow, so this capture intent is consumed here and not seen by
        // TestSupport.nextStartedActivity.
        Intent capture = shadowOf(card).getNextStartedActivity();
        assertEquals(QrCaptureActivity.class.getName(), capture.getComponent().getClassName());
        QrCaptureActivity qr = Robolectric.buildActivity(QrCaptureActivity.class, capture).setup().get();
        ((EditText) qr.findViewById(android.R.id.input)).setText(read);
        qr.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        // Delivers the capture result to the card screen as the answer to the capture intent, as
        // the system would after that screen finishes.
        shadowOf(card).receiveResult(capture, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
    }

    private static Intent scanAndAdd(ScambioBigliettinoActivity card, String read) {
        scan(card, read);
        Intent profile = TestSupport.nextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("IS_NEW_CONTACT", false));
        assertTrue(card.isFinishing());
        return profile;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert is showing, so idleUntil keeps waiting until the expected
        // message appears.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
