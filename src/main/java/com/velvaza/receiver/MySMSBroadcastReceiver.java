/*
 * Stores one SmsListener in a static field shared by every instance and replaced on each
 * setSmsListener call; onReceive takes no action on a broadcast.
 */
package com.velvaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.callback.SmsListener;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    private static SmsListener smsListener;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static void setSmsListener(SmsListener listener) {
        smsListener = listener;
    }
}
