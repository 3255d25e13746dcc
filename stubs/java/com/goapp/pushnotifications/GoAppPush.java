// Stand-in for the push-notification library com.goapp.pushnotifications (outside code that can't be had here): only
// what the app calls, written from its callers. The device's registration (tags, external user
// id) is kept in memory for the life of the process instead of on the push server.
package com.goapp.pushnotifications;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.goapp.pushnotifications.callbacks.PushCallback;
import com.goapp.pushnotifications.callbacks.PushOpenedCallback;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Entry point of the library: registration of the opened-callback, focus tracking and the
 * device's tags and user.
 */
public final class GoAppPush {
    private static PushOpenedCallback openedCallback;
    private static int resumedActivities;

    private static final Set<String> tags = new LinkedHashSet<>();
    private static final Map<String, String> userTags = new HashMap<>();
    private static String externalUserId;

    private GoAppPush() {
    }

    /**
     * Registers the callback of tapped notifications and starts counting the app's resumed
     * activities: the app is in focus while one is resumed.
     */
    public static synchronized void init(Context context, PushOpenedCallback callback) {
        openedCallback = callback;
        resumedActivities = 0;
        tags.clear();
        userTags.clear();
        externalUserId = null;

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { resumedActivities++; }
            @Override public void onActivityPaused(Activity activity) { resumedActivities--; }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * What the system does when the user taps a notification: the payload (null when there is
     * none) and the focus state go to the registered callback.
     */
    public static void notificationOpened(JSONObject payload, int notificationId, String launchUrl) {
        PushCallback.PushCallbackParams params = payload == null ? null : new PushCallback.PushCallbackParams(payload, notificationId);
        openedCallback.pushOpened(resumedActivities > 0, params, launchUrl);
    }

    public static synchronized void addTag(String tag) {
        tags.add(tag);
    }

    public static synchronized void removeTag(String tag) {
        tags.remove(tag);
    }

    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public static synchronized void setExternalUserId(String userId) {
        externalUserId = userId;
    }

    /**
     * The device leaves its user, and the user's tags with it.
     */
    public static synchronized void removeExternalUserId() {
        externalUserId = null;
        userTags.clear();
    }

    public static synchronized String getExternalUserId() {
        return externalUserId;
    }

    /**
     * Sets a tag of the device's user; fails when the device has no user.
     */
    public static synchronized void sendTag(String key, String value) {
        if (externalUserId == null)
            throw new IllegalStateException("The device has no user");

        userTags.put(key, value);
    }

    public static synchronized String getTag(String key) {
        return userTags.get(key);
    }
}
