/*
 * Tests IpAddressReporter.startIpCheck. It compares the device's address with the one the server
 * sees and sends the update-device-IP request. It stores public and private IPs in prefs "sp", and
 * a failure arms a retry alarm to SampleAlarmReceiver with SampleBootReceiver enabled. wifi and
 * settled are also used by other test classes. wifi fakes a connected Wi-Fi network through
 * Robolectric shadows, and settled must follow activation so that activation's own report has
 * ended. Each test checks the status string the callback receives.
 */
package com.velvaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.gov.in.R;
import com.velvaza.app.MyApplication;
import com.velvaza.receivers.SampleAlarmReceiver;
import com.velvaza.receivers.SampleBootReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.AppTest;

public class IpAddressReporterTest extends AppTest {

    /** Puts the device on the Wi-Fi "HomeNet" (BSSID aa:bb:cc:dd:ee:ff) with the local address 192.168.1.20. */
    public static void wifi(Context app) throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both the NetworkInfo and the NetworkCapabilities of the active network say Wi-Fi, so
        // code using either API sees a Wi-Fi connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiManager wm = app.getSystemService(WifiManager.class);
        wm.setWifiEnabled(true);
        // The connection info carries the local address, BSSID and SSID that the app's reports and
        // comparisons read.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wm).setConnectionInfo(info);
    }

    /**
     * Waits for the IP report that an activation starts (QrActivationTask) to end, so that it does
     * not mix with a test's own requests: it ends by setting or cancelling the retry alarm, which
     * enables or disables the boot receiver.
     */
    public static void settled(Context app) {
        ComponentName boot = new ComponentName(app, SampleBootReceiver.class);
        // DEFAULT means neither outcome has happened yet; an explicit enabled or disabled setting
        // marks the report as done.
        waitFor(() -> app.getPackageManager().getComponentEnabledSetting(boot) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    /** Runs startIpCheck and returns the status its callback gets. */
    private String check() {
        List<String> status = new ArrayList<>();
        // The list stays empty until the callback adds its status, which waitFor polls for.
        new IpAddressReporter(app).startIpCheck(status::add);
        waitFor(() -> !status.isEmpty());
        return status.get(0);
    }

    private String pref(int key) {
        // The key is a string resource resolved to its text; a missing entry reads as "".
        return app.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(app.getString(key), "");
    }

    @Test
    public void changedPublicIpIsReported() throws Exception {
        activate("alice");
        settled(app);
        wifi(app);
        // Clearing the stored public IP makes the first check count as a change.
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString(app.getString(R.string.publicip), "").commit();
        // the server sees the device at the reported address: success_1; public differs from local: not stored
        assertEquals("success_1", check());
        assertEquals("", pref(R.string.publicip));

        // The server now sees the device at its local address, so public and local match and both
        // prefs are stored.
        server.natAddress = "192.168.1.20";
        server.clearLog();
        assertEquals("success_0", check());
        // The log was cleared just before, so index 1 is the check's second request, the report.
        StandInServer.Request report = server.requests().get(1);
        assertEquals("requestSession_updateDeviceIpGenericNew.action", report.action);
        assertTrue(report.payload, report.payload.contains("\"ip\":\"192.168.1.20\",\"ipType\":1"));
        assertEquals("192.168.1.20", pref(R.string.publicip));
        assertEquals("192.168.1.20", pref(R.string.privateip));

        // Nothing differs from the stored values, so the check reports no change.
        assertEquals("no_ipchange", check());
    }

    @Test
    public void failureArmsRetryAlarmUntilSuccess() throws Exception {
        activate("alice");
        settled(app);
        wifi(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        PackageManager pm = app.getPackageManager();
        ComponentName boot = new ComponentName(app, SampleBootReceiver.class);
        // Stopping the server makes the check fail. That arms the retry alarm aimed at
        // SampleAlarmReceiver and enables the boot receiver, which can re-arm it after a reboot.
        server.stop();
        assertEquals("starting_alarm", check());
        Intent retry = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SampleAlarmReceiver.class.getName(), retry.getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        StandInServer.start();
        server.natAddress = "198.51.100.4";
        // Once the server is back, a successful check cancels the alarm and disables the boot
        // receiver again.
        assertEquals("success_0", check());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }

    @Test
    public void connectivityChangeReportsIp() throws Exception {
        activate("alice");
        settled(app);
        wifi(app);
        server.natAddress = "198.51.100.4";
        server.clearLog();
        // A connectivity broadcast alone triggers a report, and the server's entry for this device
        // then holds the NAT address.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.last("requestSession_updateDeviceIpGenericNew") != null);
        assertEquals("198.51.100.4", server.device(MyApplication.getInstance().getDeviceId(app)).ip);
    }
}
