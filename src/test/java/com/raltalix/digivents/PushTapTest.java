/*
 * Checks, under Robolectric, how a tapped push notification is routed by focus. With a resumed
 * screen, a chat payload opens ChatActivity at once. Once that screen is paused, a message payload
 * goes through SplashActivity first, which then opens PushMessageActivity and OptionsActivity.
 */
package com.raltalix.digivents;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.goapp.pushnotifications.GoAppPush;
import com.raltalix.digivents.activities.ChatActivity;
import com.raltalix.digivents.activities.OptionsActivity;
import com.raltalix.digivents.activities.PushMessageActivity;
import com.raltalix.digivents.activities.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

    /** The screen started last, which is the one in front. */
    private static Intent opened(Class<?> screen) {
        // If no screen is started within about ten seconds this is null, and the next line fails
        // with a NullPointerException rather than an assertion error.
        Intent next = TestSupport.nextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aTapOpensTheChatInFocusAndTheMessageAfterTheSplashOutOfFocus() throws Exception {
        TestSupport.loadEvent();
        ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class).setup();
        // In the push stub, sender_ID under additionalData marks the payload as a chat message.
        GoAppPush.notificationOpened(new JSONObject("{additionalData:{sender_ID:1002}}"), 7, null);
        // 0 is the default when the extra is absent, so the check cannot pass without the sender's
        // id.
        assertEquals(1002, opened(ChatActivity.class).getLongExtra("idUser", 0));

        // Pausing leaves no resumed screen, so the next tap reaches the callback as out of focus.
        options.pause().stop();
        // message_ID at the top level, with no sender_ID, marks a push message.
        GoAppPush.notificationOpened(new JSONObject("{message_ID:55}"), 8, null);
        Robolectric.buildActivity(SplashActivity.class, opened(SplashActivity.class)).setup();
        Intent message = opened(PushMessageActivity.class);
        // Only checks that the landing screen is started too, after the message screen is taken.
        opened(OptionsActivity.class);
        assertEquals(55, message.getLongExtra("message_ID", 0));
        PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class, message).setup().get();
        assertEquals("Messaggio 55", ((TextView) screen.findViewById(R.id.tvPlainText)).getText().toString());
    }
}
