package com.raltalix.digivents.gateways;

import com.goapp.pushnotifications.GoAppPush;
import com.raltalix.digivents.Digivents;

/**
 * Registration of the device with the push library: the event's tag, the signed-in user and the
 * user's social notifications.
 */
public class PushGateway {
    private static final String SOCIAL_NOTIFICATIONS_TAG = "social_notifications";

    private static String eventTag(Digivents application) {
        return "event_" + application.getApplicationData().ID_EVENTO();
    }

    public static void addDeviceToEvent(Digivents application) throws Exception {
        GoAppPush.addTag(eventTag(application));
    }

    public static void removeDeviceFromEvent(Digivents application) throws Exception {
        GoAppPush.removeTag(eventTag(application));
    }

    /**
     * Called after a successful sign-in: the device receives the user's notifications.
     */
    public static void addDeviceToUser(Digivents application) throws Exception {
        GoAppPush.setExternalUserId(String.valueOf(application.getApplicationData().ID_USER()));
    }

    public static void removeDeviceFromUser(Digivents application) throws Exception {
        GoAppPush.removeExternalUserId();
    }

    /**
     * Fails when the device has no user.
     */
    public static void setSocialNotificationsForUser(Digivents application, boolean enabled) throws Exception {
        GoAppPush.sendTag(SOCIAL_NOTIFICATIONS_TAG, enabled ? "1" : "0");
    }
}
