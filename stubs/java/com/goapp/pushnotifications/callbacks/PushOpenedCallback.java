// Stand-in for the push-notification library com.goapp.pushnotifications (outside code that can't be had here): only
// what the app calls, written from its callers.
package com.goapp.pushnotifications.callbacks;

import android.content.Context;

/**
 * The app's handler of a tapped notification, registered with GoAppPush.init.
 */
public abstract class PushOpenedCallback {
    private final Context applicationContext;

    public PushOpenedCallback(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Called by the library; params is null when the notification has no payload.
     */
    public final void pushOpened(boolean isAppInFocus, PushCallback.PushCallbackParams params, String launchUrl) {
        onPushOpened(isAppInFocus, params, launchUrl);
    }

    protected abstract void onPushOpened(boolean isAppInFocus, PushCallback.PushCallbackParams pushCallbackParams, String launchUrl);
}
