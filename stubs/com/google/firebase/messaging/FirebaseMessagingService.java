/* Stand-in for Firebase Messaging's FirebaseMessagingService: a started intent is a new token (action NEW_TOKEN, extra "token") or a message (its extras). */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String TAG = "FirebaseMessaging";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    /**
     * These callbacks log what they get, where Firebase's default methods do nothing;
     * onMessageSent, onSendError and onDeletedMessages are never called here.
     */
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "message " + message.getData());
    }

    public void onNewToken(String token) {
        Log.d(TAG, "new token " + token);
    }

    public void onMessageSent(String msgId) {
        Log.d(TAG, "sent " + msgId);
    }

    public void onSendError(String msgId, Exception e) {
        Log.d(TAG, "send error " + msgId, e);
    }

    public void onDeletedMessages() {
        Log.d(TAG, "deleted messages");
    }
}
