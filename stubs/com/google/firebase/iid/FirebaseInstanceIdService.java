package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase instance id service base class. The app's service overrides
 * onTokenRefresh; a run calls it after FirebaseInstanceId.refreshToken().
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the token changed; the subclass does the work.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
