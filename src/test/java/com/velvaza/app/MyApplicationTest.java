package com.velvaza.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.velvaza.receiver.MySMSBroadcastReceiver;
import com.velvaza.services.MyFirebaseMessagingService;

import org.junit.Test;

import testsupport.AppTest;

public class MyApplicationTest extends AppTest {
    @Test
    public void manifestWiresPushServiceAndSmsReceiver() {
        PackageManager pm = app.getPackageManager();
        assertEquals(MyFirebaseMessagingService.class.getName(), pm.queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name);
        assertEquals(MySMSBroadcastReceiver.class.getName(), pm.queryBroadcastReceivers(
                new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED").setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
    }
}
