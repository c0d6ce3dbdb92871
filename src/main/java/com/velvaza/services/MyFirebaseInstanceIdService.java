package com.velvaza.services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.a_2;

/**
 * onTokenRefresh broadcasts action "fcm" with extra fcmkey="yes", so receivers registered for
 * "fcm" in the app learn that the token changed.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private static final String ENGAGE_KEY = "friendly_engage";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.e().f();

        Intent i = new Intent("fcm");
        i.putExtra("fcmkey", "yes");
        sendBroadcast(i);

        a_2.a().e(ENGAGE_KEY);

    }


}
