/*
 * Tests the retry-alarm path. startAlarm schedules an alarm, and firing it starts
 * SampleSchedulingService, which the test runs itself because Robolectric only records started
 * services. The service reports the public IP; on success the alarm is cancelled and the wake lock
 * released. The boot test sends BOOT_COMPLETED to an enabled SampleBootReceiver and expects one
 * alarm repeating every fifteen minutes.
 */
package com.velvaza.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velvaza.services.SampleSchedulingService;
import com.velvaza.utils.IpAddressReporterTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.AppTest;

public class SampleAlarmReceiverTest extends AppTest {

    @Test
    public void firedAlarmChecksIpAndSuccessCancelsIt() throws Exception {
        activate("alice");
        IpAddressReporterTest.settled(app);
        IpAddressReporterTest.wifi(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        SampleAlarmReceiver.getInstance().startAlarm(app);
        // Set after arming, so the report the service sends carries this NAT address as the public
        // IP.
        server.natAddress = "198.51.100.4";

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleSchedulingService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(SampleSchedulingService.class, started).create().startCommand(0, 1);
        // An empty alarm list means the successful report cancelled the retry alarm.
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());
        // IpAddressUpdater's report (bssidFlag 2) of the public IP #20 gave
        assertTrue(server.last("requestSession_updateDeviceIpGenericNew").payload.contains("\"ip\":\"198.51.100.4\""));
        assertTrue(server.last("requestSession_updateDeviceIpGenericNew").payload.contains("\"bssidFlag\":2"));
        // The service must release its wake lock once its work ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bootReArmsTheAlarm() {
        // Enabling the receiver puts it in the state a failed report leaves it in, so the boot
        // broadcast reaches it.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, SampleBootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        waitFor(() -> true);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The re-armed alarm repeats every fifteen minutes.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
