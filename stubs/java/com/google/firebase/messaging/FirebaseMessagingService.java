/*
 * Stand-in for Firebase's messaging service: Firebase's client needs Google's servers, which
 * can't be had here. The push service starts the app's subclass and calls these methods.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
