/*
 * Feeds fabricated beacon advertisements to the scan that OptionsActivity starts and checks the
 * message that follows. startScan builds the screen, answers its BLUETOOTH_SCAN request and takes
 * the callback registered with the shadow LE scanner. dialogsAfter then replays one advertisement
 * per call and returns only the dialogs of that screen. The tests show that nothing appears before
 * sign-in or for minor 2, that minor 1 gives one greeting only once, and that the greeting becomes
 * a notification when no process is reported running.
 */
package com.raltalix.digivents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltalix.digivents.activities.OptionsActivity;
import com.raltalix.digivents.domain.models.EvtUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconMessageTest {
    /**
     * Set by startScan and read by dialogsAfter to filter dialogs, so startScan must run before
     * any dialogsAfter call.
     */
    private Activity screen;

    /** An iBeacon advertisement of the event's beacons (UUID of stubs/data/100/Beacon.xml, major 100). */
    private static ScanResult advertisement(int minor) {
        UUID uuid = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
        // The 30 bytes are filled exactly: 9 fixed bytes, 16 from the two UUID longs, 2 for major
        // 100, 2 for the minor and 1 final byte, so array() returns the record with no padding.
        // The minor is cast to short, so a value above 32767 is stored by its low 16 bits.
        byte[] record = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) 100).putShort((short) minor).put((byte) -59).array();
        // The ScanResult arguments after the record are the RSSI (-60) and a timestamp of 0. The
        // device address only has to be a valid MAC.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -60, 0);
    }

    /**
     * The dialogs that the screen shows after the scanner reports the beacon. Screens of earlier tests stay
     * registered with the process-wide LocalBroadcastManager, so only this screen's dialogs count.
     */
    private List<Dialog> dialogsAfter(ScanCallback scanner, int minor) {
        // Clears the list of shown dialogs, so only dialogs raised by this one advertisement are
        // counted.
        ShadowDialog.reset();
        scanner.onScanResult(0, advertisement(minor));
        // Runs the work the scan posted to the main looper before the dialogs are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = new ArrayList<>();
        // A dialog's context wraps the activity, so its base context identifies the screen. A
        // context that is not a ContextWrapper would fail the cast.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (((ContextWrapper) d.getContext()).getBaseContext() == screen)
                shown.add(d);
        return shown;
    }

    /** Opens a screen, grants the scan permission that it asks for and returns the scan that this starts. */
    private ScanCallback startScan(Digivents app) {
        screen = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // This is null if the screen asked for nothing, and the next line then throws.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // Hands the screen a granted result, the step that makes it start scanning.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Takes the first registered callback. If no scan was started, next() throws
        // NoSuchElementException.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    @Test
    public void aKnownActiveBeaconShowsItsMessageOnce() throws Exception {
        Digivents app = TestSupport.loadEvent();
        ScanCallback scanner = startScan(app);

        // Before sign-in, even the beacon that has a message shows nothing.
        assertEquals(0, dialogsAfter(scanner, 1).size());
        app.getApplicationData().signIn("anna", new Gson().fromJson("{id:1001,nome:'Anna',cognome:'Rossi'}", EvtUser.class), "AUTH=x");
        // Minor 2 is a different beacon of the same UUID and major, and it gives no dialog.
        assertEquals(0, dialogsAfter(scanner, 2).size());
        List<Dialog> shown = dialogsAfter(scanner, 1);
        assertEquals(1, shown.size());
        AlertDialog dialog = (AlertDialog) shown.get(0);
        assertEquals("Benvenuto", shadowOf(dialog).getTitle());
        assertEquals("Ciao Anna Rossi, benvenuto a Expo Demo 2027!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A second sighting of minor 1 gives nothing, which is the once rule in the test's name.
        assertEquals(0, dialogsAfter(scanner, 1).size());
    }

    @Test
    public void inTheBackgroundTheMessageIsANotification() throws Exception {
        Digivents app = TestSupport.loadEvent();
        ScanCallback scanner = startScan(app);
        app.getApplicationData().signIn("ke$ha", new Gson().fromJson("{id:1002,nome:'Ke$ha',cognome:'Bianchi'}", EvtUser.class), "AUTH=x");
        // With an empty running-process list the app is not seen in the foreground, so the message
        // goes to NotificationManager instead of a dialog.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        assertEquals(0, dialogsAfter(scanner, 1).size());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ciao Ke$ha Bianchi, benvenuto a Expo Demo 2027!", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
