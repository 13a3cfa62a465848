// Stand-in for Firebase Cloud Messaging (not the real library): turns the extras of the delivering
// intent into a RemoteMessage (an extra "notification_body" gives it a notification with that body)
// and hands it to onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    private static final String NOTIFICATION_BODY = "notification_body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (!key.equals(NOTIFICATION_BODY) && extras.get(key) instanceof String) {
                    data.put(key, extras.getString(key));
                }
            }
        }
        final RemoteMessage message = new RemoteMessage(data, extras != null && extras.containsKey(NOTIFICATION_BODY)
                ? new RemoteMessage.Notification(extras.getString(NOTIFICATION_BODY)) : null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
