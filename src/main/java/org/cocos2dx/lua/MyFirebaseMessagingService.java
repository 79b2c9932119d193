/*
 * Receives Firebase Cloud Messaging events. Messages with a "dev_tag" key go to DEVEntry. Other
 * messages that carry a "kochava" or "apptag" value, and no "silent" key, become a local
 * notification that opens AppActivity. Refreshed tokens go to KCVEntry. The other callbacks only
 * log and defer to the superclass. mServiceStart reflects whether an instance is currently between
 * onCreate and onDestroy.
 */
package org.cocos2dx.lua;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.android.inf.ref.dev.DEVEntry;
import com.android.inf.ref.kcv.KCVEntry;
import com.brivador.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hun.khans.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Static, so other code in the same process can read it. It is set only by this service's
     * lifecycle callbacks.
     */
    public static boolean mServiceStart = false;
    @Override
    public void onCreate(){
        Logger.log(TAG, "onCreate");
        super.onCreate();
        mServiceStart=true;
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        super.onDestroy();
        mServiceStart=false;
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        Logger.log(TAG, "onSendError", msgId);
        super.onSendError(msgId, e);
    }

    @Override
    public void onDeletedMessages() {
        Logger.log(TAG, "onDeletedMessages");
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        Logger.log(TAG, "onMessageSent", msgId);
        super.onMessageSent(msgId);
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log(TAG, "onMessageReceived");
        super.onMessageReceived(remoteMessage);

        try {
            Map<String, String> messageData = remoteMessage.getData();
            Logger.log(TAG, "onMessageReceived",  messageData!=null ? messageData.toString() : "");

            if (messageData == null) {
                Logger.log(TAG, "DEVEntry data null");
                return;
            }

            // "dev_tag" takes priority. The whole RemoteMessage is passed on and none of the keys
            // below are examined.
            if (messageData.containsKey("dev_tag")) {
                Logger.log(TAG, "DEVEntry onMessageReceived");
                DEVEntry.onMessageReceived(this, remoteMessage);
            } else {
                // "kochava" is preferred and "apptag" is the fallback. Either value is stored
                // under the "kochava" key in the launch extras.
                String kochava_link = messageData.get("kochava");
                if (kochava_link == null) {
                    kochava_link = messageData.get("apptag");
                }

                String silent = messageData.get("silent");

                Logger.log(TAG, "kochava onMessageReceived", kochava_link, silent);

                // Cases traced: link plus "silent" gives no notification; no link gives nothing;
                // link without "silent" gives a notification.
                if (kochava_link != null && silent != null) {
                    return;
                }

                if (kochava_link != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("kochava", kochava_link);

                    String title = messageData.get("title");
                    // Missing title or message becomes "", so the builder always gets non-null
                    // text.
                    if (title == null) {
                        title = "";
                    }

                    String message = messageData.get("message");
                    if (message == null) {
                        message = "";
                    }

                    // "link" is optional. When it is present it becomes the intent's data URI.
                    sendNotification(bundle, title, message, R.drawable.icon, messageData.get("link"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.log(TAG,"onNewToken", token);
        super.onNewToken(token);
        // The token is forwarded only after the superclass has handled it.
        KCVEntry.onNewToken(token);
    }

    private void sendNotification(Bundle bundle, String title, String content, int smallIcon, String launchTargetUrl) {
        Logger.log(TAG, "sendNotification", title, content);
        Intent intent = new Intent(this, AppActivity.class);
        if (launchTargetUrl != null) {
            intent.setData(Uri.parse(launchTargetUrl));
        }
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
        // existing AppActivity and removes activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the PendingIntent of any earlier
        // notification, so only the newest one carries working extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id comes from the package name, so it is the same on every call.
        String CHANNEL_ID = getPackageName()+"_lok_01";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Channels exist only from API 26. Recreating an existing id does not change its
            // importance. IMPORTANCE_LOW plays no sound there, so setSound matters only below API
            // 26.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Lok Message", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Lok Message");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The fixed id 0 means each new notification replaces the one shown before.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
