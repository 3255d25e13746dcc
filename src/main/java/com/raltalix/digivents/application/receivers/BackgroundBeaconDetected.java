/*
 * Handles beacons found by a scan. Each detected beacon is matched to a configured one by its
 * udid, major and minor values, and an active beacon whose message is not yet flagged as sent gets
 * one personalized message. The current user's name, surname and event name are filled into the
 * message, and the beacon is flagged as sent in Preferences under its save tag. sendNotification
 * then either asks the open screen for a dialog or posts a system notification. Each instance
 * holds only the Context.
 */
package com.raltalix.digivents.application.receivers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.Preferences;
import com.raltalix.digivents.R;
import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.application.services.BeaconsManager;
import com.raltalix.digivents.domain.models.Beacon;
import com.raltalix.digivents.domain.models.DeaBeacon;
import com.raltalix.digivents.domain.models.EvtUser;

import java.util.List;
import java.util.regex.Matcher;

public class BackgroundBeaconDetected {
    private Context context;

    public BackgroundBeaconDetected(Context context) {
        this.context = context;
    }

    private ApplicationData_V2 getApplicationData() {
        return ((Digivents)context.getApplicationContext()).getApplicationData();
    }

    /**
     * Unmatched, inactive and already flagged beacons are skipped. When no user is loaded, nothing
     * is sent and the flag stays unset, so a later scan can still deliver the message.
     */
    public void beaconDetected(BeaconsManager.BeaconList beaconList) {
        for (DeaBeacon deaBeacon : beaconList) {
            Beacon beacon = getApplicationData().findBeacon(deaBeacon.getUdid(), deaBeacon.getMajor(), deaBeacon.getMinor());
            if (beacon != null && beacon.isStato() && !Preferences.instance(context).beaconMessageSent(beacon.getPreferenceSaveTag())) {

                String msg = beacon.getMessaggio();
                EvtUser evtUser = getApplicationData().USER_FULL();

                if (evtUser != null) {
                    // Brackets are escaped because replaceAll takes a regex, and the values are
                    // quoted so that a "$" or "\" in them stays as it is. The placeholders are
                    // the literal text [[[name]]], [[[surname]]] and [[[event_name]]].
                    msg = msg.replaceAll("\\[\\[\\[name\\]\\]\\]", Matcher.quoteReplacement(evtUser.getNome()));
                    msg = msg.replaceAll("\\[\\[\\[surname\\]\\]\\]", Matcher.quoteReplacement(evtUser.getCognome()));
                    msg = msg.replaceAll("\\[\\[\\[event_name\\]\\]\\]", Matcher.quoteReplacement(getApplicationData().evento().getDenominazione()));

                    // If the stored message is empty, or becomes empty after substitution, the
                    // beacon's name is shown instead.
                    if (msg.isEmpty())
                        msg = beacon.getNome();

                    // The flag is written before sending, so the message counts as delivered even
                    // if sending then throws.
                    Preferences.instance(context).beaconMessageSent(beacon.getPreferenceSaveTag(), true);
                    sendNotification(beacon, msg);
                }
            }
        }
    }

    private void sendNotification(Beacon beacon, String msg) {
        String subject;

        // A missing or blank title falls back to the beacon name. This subject travels only in the
        // intent extras; the notification itself shows the app name as its title.
        if (beacon.getTitolo() == null || beacon.getTitolo().trim().isEmpty())
            subject = beacon.getNome();
        else
            subject = beacon.getTitolo();

        // Channel id "0" must match the channel created just before notify below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "0");

        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis() + 1000);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentText(msg);
        // This second setDefaults replaces the first, so only sound and lights are applied.
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        builder.setGroup(context.getString(R.string.app_name));
        builder.setAutoCancel(true);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("subject", subject);
        intent.putExtra("body", msg);
        intent.putExtra("send_required", true);
        intent.putExtra("beacon_id", beacon.getId());
        // Id 1 matches the id passed to notify, so each new beacon notification replaces the
        // previous one instead of stacking.
        intent.putExtra("notification_id", 1);

        // In the foreground a local broadcast asks the screen for a dialog; otherwise the
        // notification is posted.
        if (isAppOnForeground()) {
            intent.setAction("com.digivents.SHOW_DIALOG");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.createNotificationChannel(new NotificationChannelCompat.Builder("0", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.app_name)).build());
            manager.notify(1, builder.build());
        }
    }

    /**
     * Foreground means the system lists a process named after this package with foreground
     * importance. A null process list is treated as background.
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new instance on every call; nothing is cached.
     */
    public static BackgroundBeaconDetected instance(Context context) {
        return new BackgroundBeaconDetected(context);
    }
}
