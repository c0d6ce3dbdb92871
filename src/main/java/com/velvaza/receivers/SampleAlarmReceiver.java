/*
 * Runs a repeating background job: startAlarm sets an inexact alarm whose broadcast comes back to
 * this receiver, and onReceive starts SampleSchedulingService while holding a wake lock.
 * cancelAlarm removes that alarm and disables SampleBootReceiver, undoing both effects of
 * startAlarm. Both methods build the PendingIntent from request code 0 and an explicit intent for
 * this class, which lets the cancel find the alarm.
 */
package com.velvaza.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.velvaza.services.SampleSchedulingService;

public class SampleAlarmReceiver extends WakefulBroadcastReceiver {
    private static SampleAlarmReceiver instance = null;

    /**
     * Creates one shared instance on the first call; the public constructor still lets other code
     * make more.
     */
    public static SampleAlarmReceiver getInstance() {
        if (instance == null) {
            instance = new SampleAlarmReceiver();
            return instance;
        } else return instance;
    }

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;

    public SampleAlarmReceiver() {
    }

    public void cancelAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        int flag = 0;
        // From API 31 a PendingIntent must state its mutability or its creation throws, so
        // FLAG_MUTABLE is passed there and no flags are passed below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        } else alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }

        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Disabling the receiver stops it from getting broadcasts after the alarm is cancelled;
        // DONT_KILL_APP keeps the change from killing the app's process.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Sets an inexact repeating alarm (first run in 15 minutes) that starts the IP check, and
     * enables the boot receiver so the alarm is set again after a reboot. The PendingIntent takes
     * the same flags as in cancelAlarm, since cancel only matches an equal one.
     */
    public void startAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, SampleAlarmReceiver.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device;
        // inexact repeats let the system batch this alarm with others.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, SampleBootReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // startWakefulService holds a wake lock until the service calls completeWakefulIntent with
        // this intent, so the device stays awake while the work starts.
        startWakefulService(context, new Intent(context, SampleSchedulingService.class));
    }
}
