package com.velvaza.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import b.q.b.a_2;

import com.velvaza.services.SampleSchedulingService;

public class SampleAlarmReceiver extends a_2 {
    private static SampleAlarmReceiver instance = null;

    public static SampleAlarmReceiver getInstance() {
        if (instance == null) {
            return new SampleAlarmReceiver();
        } else return instance;
    }

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;

    public SampleAlarmReceiver() {
    }

    /**
     * Cancels any pending alarm for this receiver and disables the boot receiver. It sets no new
     * alarm.
     */
    public void scheduleAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        int flag = 0;
        // From API 31 every PendingIntent must declare its mutability, so FLAG_MUTABLE is set
        // there. Older versions pass no flags.
        if (Build.VERSION.SDK_INT >= 31) {
            flag = PendingIntent.FLAG_MUTABLE;
            alarmIntent = PendingIntent.getActivity(context, 0, intent, flag);
        } else alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        if (alarmManager != null) {
            // cancel only matches a PendingIntent equal to the one that set the alarm, so request
            // code 0 and this intent must match it.
            alarmManager.cancel(alarmIntent);
        }

        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive while the boot receiver is disabled.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public void stopAlarm(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        a_2.d(context, new Intent(context, SampleSchedulingService.class));
    }
}
