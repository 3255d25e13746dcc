/*
 * Decides what happens when the user taps a push notification, based on whether the app is in
 * focus and what kind of message it carries. With no callback data and the app in the background,
 * the splash screen starts, carrying the launch URL if one was given. Otherwise the payload fields
 * are read. In focus, chat and push messages are announced to the running UI by local broadcast,
 * and social posts open the social screen directly. In the background, the splash screen starts
 * with a TARGET_ACTIVITY value and the ids it needs. Any exception ends in a plain splash start.
 */
package com.raltalix.digivents.application.receivers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.goapp.pushnotifications.callbacks.PushCallback;
import com.goapp.pushnotifications.callbacks.PushOpenedCallback;
import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.activities.SplashActivity;

import org.json.JSONObject;

//Handles the opening of a push notification
public class PushOpened extends PushOpenedCallback {
    public PushOpened(Context context) {
        super(context);
    }


    @Override
    protected void onPushOpened(boolean isAppInFocus, PushCallback.PushCallbackParams pushCallbackParams, String launchUrl) {
        try {
            if (pushCallbackParams == null && !isAppInFocus) {
                Intent splash = new Intent(getApplicationContext(), SplashActivity.class);
                // Starting an activity from the application context rather than from an activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                // Only values starting with "http" are passed on, which admits both http and https
                // URLs.
                if (launchUrl != null && !launchUrl.isEmpty() && launchUrl.startsWith("http"))
                    splash.putExtra("Launch-Url", launchUrl);

                // The TEST extra carries a text naming the condition that led to this start.
                splash.putExtra("TEST", "pushCallbackParams == null && !isAppInFocus");
                getApplicationContext().startActivity(splash);
                return;
            }

            // The push data may wrap the app's fields in an "additionalData" object; when it does,
            // every read below uses that inner object.
            JSONObject jsonObject = pushCallbackParams.getPushData();

            if (jsonObject != null && jsonObject.has("additionalData"))
                jsonObject = jsonObject.getJSONObject("additionalData");

            // isFromSocial is assigned in both the in-focus and the background branch. When the
            // app is in the background and the payload is null, no branch below runs and nothing
            // is opened.
            boolean isFromSocial;

            // getLong and getBoolean throw a JSONException when the key is missing, which sends
            // any payload lacking the expected field to the catch block.
            if (isAppInFocus) {
                //If the app is in focus the running UI is notified directly
                if (pushCallbackParams.isChatMessage()) {
                    Intent intent = new Intent("com.digivents.action.CHAT_MESSAGE_OPENED");
                    intent.putExtra("idUser", jsonObject.getLong("sender_ID"));
                    intent.putExtra("notificationId", pushCallbackParams.getAndroidNotificationId());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else if (pushCallbackParams.isPushMessage()) {
                    Intent intent = new Intent("com.digivents.action.PUSH_MESSAGE_OPENED");
                    intent.putExtra("notificationId", pushCallbackParams.getAndroidNotificationId());
                    intent.putExtra("messageId", jsonObject.getLong("message_ID"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else {
                    // In focus, a payload that is neither a chat nor a push message and is not
                    // social leads to no action.
                    isFromSocial = jsonObject.getBoolean("is_from_social");

                    if (isFromSocial) {
                        long idTipoOggetto = jsonObject.getLong("id_tipo_oggetto");
                        // Wall and post ids default to 0 when the payload omits them; only the
                        // object type id is required.
                        long idWall = 0;
                        long idPost = 0;

                        if (jsonObject.has("id_wall"))
                            idWall = jsonObject.getLong("id_wall");

                        if (jsonObject.has("id_post"))
                            idPost = jsonObject.getLong("id_post");

                        SplashActivity.startSocialActivity((Digivents) getApplicationContext(), idTipoOggetto, idWall, idPost, true);
                    }
                }
            }
            else if (jsonObject != null) {
                //If the app is not in focus we open the splash screen, passing the activity to open and its parameters
                if (pushCallbackParams.isChatMessage()) {
                    Intent splash = new Intent(getApplicationContext(), SplashActivity.class);
                    splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    // The NEW_CHAT configuration flag decides the extras. Without it, only the
                    // sender id is passed, as idUser. With it, the sender id, user key and name
                    // are passed, and a missing sender_UK or sender_name throws.
                    if (!((Digivents) getApplicationContext()).getConfigConstants().NEW_CHAT)
                        splash.putExtra("idUser", jsonObject.getLong("sender_ID"));
                    else {
                        splash.putExtra("SENDER_ID", jsonObject.getLong("sender_ID"));
                        splash.putExtra("SENDER_UK", jsonObject.getString("sender_UK"));
                        splash.putExtra("SENDER_NAME", jsonObject.getString("sender_name"));
                    }

                    splash.putExtra("TARGET_ACTIVITY", "CHAT");
                    getApplicationContext().startActivity(splash);
                } else if (pushCallbackParams.isPushMessage()) {
                    // The id is read before the intent is built, so a missing message_ID reaches
                    // the catch block without starting anything here.
                    long messageId = jsonObject.getLong("message_ID");
                    Intent splash = new Intent(getApplicationContext(), SplashActivity.class);
                    splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    splash.putExtra("message_ID", messageId);
                    splash.putExtra("TARGET_ACTIVITY", "MESSAGE");
                    getApplicationContext().startActivity(splash);
                } else {
                    isFromSocial = jsonObject.getBoolean("is_from_social");

                    if (isFromSocial) {
                        long idTipoOggetto = jsonObject.getLong("id_tipo_oggetto");
                        long idWall = 0;
                        long idPost = 0;

                        if (jsonObject.has("id_wall"))
                            idWall = jsonObject.getLong("id_wall");

                        if (jsonObject.has("id_post"))
                            idPost = jsonObject.getLong("id_post");

                        Intent splash = new Intent(getApplicationContext(), SplashActivity.class);
                        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        splash.putExtra("TARGET_ACTIVITY", "SOCIAL");
                        splash.putExtra("ID_TO", idTipoOggetto);
                        splash.putExtra("ID_W", idWall);
                        splash.putExtra("ID_P", idPost);
                        getApplicationContext().startActivity(splash);
                    }
                    else {
                        // A background payload that is not social still opens the splash screen,
                        // with no target.
                        Intent splash = new Intent(getApplicationContext(), SplashActivity.class);
                        splash.putExtra("TEST", "isFromSocial = false");
                        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        getApplicationContext().startActivity(splash);
                    }
                }
            }
        } catch(Exception e) {
            // The fallback start uses the same flags as the other starts and puts the exception
            // message into the TEST extra.
            e.printStackTrace();
            Intent splash = new Intent(getApplicationContext(), SplashActivity.class);
            splash.putExtra("TEST", "Exception = " + e.getMessage());
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            getApplicationContext().startActivity(splash);
        }
    }
}
