package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase Cloud Messaging client's service base class (Google's push service
 * can't be reached here). The app's service overrides onMessageReceived; a run delivers a push by
 * calling it with a RemoteMessage.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called for each push; the subclass does the work.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
