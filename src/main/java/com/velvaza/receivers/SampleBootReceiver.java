package com.velvaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled only while the retry alarm is set. After a reboot it sets the alarm again.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SampleAlarmReceiver.getInstance().startAlarm(context);
        }
    }
}
