// Stand-in for the push-notification library com.goapp.pushnotifications (outside code that can't be had here): only
// what the app calls, written from its callers.
package com.goapp.pushnotifications.callbacks;

import org.json.JSONObject;

/**
 * Holder of the data of a push notification that the library hands to the app.
 */
public final class PushCallback {
    private PushCallback() {
    }

    /**
     * A notification's payload and kind. A chat message carries sender_ID, a push message
     * message_ID, either at the top level or under "additionalData".
     */
    public static class PushCallbackParams {
        private final JSONObject pushData;
        private final boolean chatMessage;
        private final boolean pushMessage;
        private final int androidNotificationId;

        public PushCallbackParams(JSONObject pushData, int androidNotificationId) {
            this.pushData = pushData;
            this.androidNotificationId = androidNotificationId;

            JSONObject data = pushData.optJSONObject("additionalData");
            if (data == null)
                data = pushData;

            chatMessage = data.has("sender_ID");
            pushMessage = !chatMessage && data.has("message_ID");
        }

        public JSONObject getPushData() { return pushData; }
        public boolean isChatMessage() { return chatMessage; }
        public boolean isPushMessage() { return pushMessage; }
        public int getAndroidNotificationId() { return androidNotificationId; }
    }
}
