/*
 * Reacts to a refreshed instance ID token by requesting the token, sending a global "fcm"
 * broadcast with extra "fcmkey" set to "yes", and then subscribing the device to a fixed messaging
 * topic.
 */
package com.velvaza.services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private static final String ENGAGE_KEY = "friendly_engage";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();

        Intent i = new Intent("fcm");
        i.putExtra("fcmkey", "yes");
        // This is a system-wide broadcast, not a local one, so any receiver registered for the
        // "fcm" action can get it.
        sendBroadcast(i);

        FirebaseMessaging.getInstance().subscribeToTopic(ENGAGE_KEY);

    }


}
