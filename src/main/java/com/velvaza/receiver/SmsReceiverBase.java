/*
 * A broadcast receiver whose onReceive returns without acting on the broadcast it gets.
 */
package com.velvaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiverBase extends BroadcastReceiver {
    private static final String TAG = "SmsBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
