package com.raltalix.digivents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.goapp.pushnotifications.GoAppPush;
import com.raltalix.digivents.activities.OptionsActivity;
import com.raltalix.digivents.activities.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

    private static Intent splash() {
        Intent i = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void tapOpensTheChatInFocusAndTheSplashOutOfFocus() throws Exception {
        List<Intent> opened = new ArrayList<>();
        LocalBroadcastManager.getInstance(TestSupport.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent);
            }
        }, new IntentFilter("com.digivents.action.CHAT_MESSAGE_OPENED"));

        ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class).setup();
        GoAppPush.notificationOpened(new JSONObject("{additionalData:{sender_ID:1002}}"), 7, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened.size());
        assertEquals(1002, opened.get(0).getLongExtra("idUser", 0));
        assertEquals(7, opened.get(0).getIntExtra("notificationId", 0));

        options.pause().stop();
        GoAppPush.notificationOpened(new JSONObject("{message_ID:55}"), 8, null);
        Intent message = splash();
        assertEquals("MESSAGE", message.getStringExtra("TARGET_ACTIVITY"));
        assertEquals(55, message.getLongExtra("message_ID", 0));

        GoAppPush.notificationOpened(null, 9, "https://example.com/news");
        assertEquals("https://example.com/news", splash().getStringExtra("Launch-Url"));

        GoAppPush.notificationOpened(new JSONObject("{}"), 10, null);
        assertEquals("Exception = No value for is_from_social", splash().getStringExtra("TEST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened.size());
    }
}
