/*
 * Robolectric tests of MyFirebaseMessagingService. Each case starts the service with an intent
 * whose extras are the message data, then reads what the shadow NotificationManager posted. A
 * message with a kochava or apptag key and a title gets a notification that opens AppActivity,
 * with that key's value as the kochava extra and any link as the intent's data. A silent message
 * posts nothing, and so does the tested message with neither key. dev_tag messages go to
 * DevToDev's push manager, and the NEW_TOKEN action stores the token in KCVEntry.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.inf.ref.kcv.KCVEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness {
    /**
     * keyValues are key, value pairs put on the intent as extras. The i + 1 bound drops a trailing
     * key that has no value, so 5 arguments put two pairs. cancelAll first makes the returned list
     * hold only this message's notifications. startCommand(0, 1) passes flags 0 and start id 1.
     */
    private List<Notification> push(Intent intent, String... keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void messageWithLinkPostsNotificationOpeningTheGame() {
        List<Notification> posted = push(new Intent(), "kochava", "deal1", "title", "Sale", "message", "50% off",
                "link", "khans://shop");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(com.hun.khans.R.drawable.icon, n.getSmallIcon().getResId());
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("50% off", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent's saved intent shows where tapping the notification leads.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("deal1", open.getStringExtra("kochava"));
        assertEquals("khans://shop", open.getDataString());
    }

    @Test
    public void branchesOfTheMessageAndTheToken() {
        List<Notification> posted = push(new Intent(), "apptag", "x", "title", "T");
        assertEquals(1, posted.size());
        assertEquals("T", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // String.valueOf turns a missing text into "null", so "" means the text is present and
        // empty.
        assertEquals("", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("x", open.getStringExtra("kochava"));
        assertNull(open.getData());

        // silent "1" posts nothing. The next message has a link but neither kochava nor apptag,
        // and it posts nothing either.
        assertEquals(0, push(new Intent(), "kochava", "k", "title", "S", "message", "m", "silent", "1").size());
        assertEquals(0, push(new Intent(), "title", "N", "message", "m", "link", "khans://shop").size());

        // dev_tag wins over a link key: only DevToDev's push manager posts it
        posted = push(new Intent(), "dev_tag", "1", "kochava", "k", "title", "Dev", "message", "hello");
        assertEquals(1, posted.size());
        assertEquals("devtodev_push", posted.get(0).getChannelId());
        assertEquals("Dev", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The NEW_TOKEN action is a token refresh, not a message: it posts no notification, and
        // the token ends up in KCVEntry.mPushToken.
        assertTrue(push(new Intent("com.google.firebase.messaging.NEW_TOKEN"), "token", "tok-42").isEmpty());
        assertEquals("tok-42", KCVEntry.mPushToken);
    }
}
