/*
 * Checks two things. First, the app's manifest routes the push-messaging event to
 * MyFirebaseMessagingService and the SMS-retrieved broadcast to MySMSBroadcastReceiver. Second,
 * MyApplication.handleActivityResult for request code 121 leaves the screen running on RESULT_OK
 * but finishes it on RESULT_CANCELED.
 */
package com.velvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velvaza.receiver.MySMSBroadcastReceiver;
import com.velvaza.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class MyApplicationTest extends AppTest {
    @Test
    public void manifestWiresPushServiceAndSmsReceiver() {
        PackageManager pm = app.getPackageManager();
        // setPackage limits each query to this app, so get(0) is the app's own handler; get(0)
        // throws if the manifest declares none.
        assertEquals(MyFirebaseMessagingService.class.getName(), pm.queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name);
        assertEquals(MySMSBroadcastReceiver.class.getName(), pm.queryBroadcastReceivers(
                new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED").setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
    }

    @Test
    public void onlyAFailedResultOfRequest121FinishesTheScreen() {
        // A plain Activity is enough, since only isFinishing is observed.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.getInstance().handleActivityResult(121, Activity.RESULT_OK, null, screen);
        assertFalse(screen.isFinishing());
        MyApplication.getInstance().handleActivityResult(121, Activity.RESULT_CANCELED, null, screen);
        assertTrue(screen.isFinishing());
    }
}
