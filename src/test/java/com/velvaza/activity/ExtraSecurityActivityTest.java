/*
 * Drives the extra-security screen opened from a pushed login request through accept, accept
 * behind a PIN lock, deny, trusting the current Wi-Fi, and refusal when not on Wi-Fi. opened()
 * activates an account, uses IpAddressReporterTest helpers to settle IP reporting and switch to
 * Wi-Fi, and queues a request without a city. It then pushes the request's data through the
 * messaging-service helper and builds the activity from notification 1's target intent. Each
 * decision is confirmed by confirm(), after which the test checks the account's recorded decisions
 * and the newest local log row.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.database.AuthPushDbHelper;
import app.dialog.PeriodDialog;
import app.model.DeviceInfo;

import com.gov.in.R;
import com.velvaza.services.MyFirebaseMessagingServiceTest;
import com.velvaza.utils.IpAddressReporterTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;
import testsupport.AppTest;

public class ExtraSecurityActivityTest extends AppTest {

    /**
     * Set by opened(); its decisions and wifiDevices lists hold what the server received for this
     * account.
     */
    private StandInServer.Account alice;

    /** An extra-security request (with no city) pushed while on Wi-Fi, opened from its notification. */
    private ExtraSecurityActivity opened() throws Exception {
        alice = activate("alice");
        IpAddressReporterTest.settled(app);
        IpAddressReporterTest.wifi(app);
        StandInServer.LoginRequest request = server.addLoginRequest(alice, "Mail", "10.1.2.3", "", "India", "true");
        // Removing the city makes this a request without a city.
        request.json.remove("city");
        MyFirebaseMessagingServiceTest.push(server.pushData(request));
        // The pushed request is expected to be posted as notification 1, and its content intent
        // opens the screen.
        Intent open = MyFirebaseMessagingServiceTest.target(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        return Robolectric.buildActivity(ExtraSecurityActivity.class, open).setup().get();
    }

    private void confirm() {
        ((PeriodDialog) ShadowDialog.getLatestDialog()).getAcceptIcon().performClick();
    }

    @Test
    public void acceptSendsDecisionLogsItAndReportsIp() throws Exception {
        ExtraSecurityActivity screen = opened();
        screen.findViewById(R.id.txt_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The log is cleared after the help click, so later lookups see only requests caused by
        // accepting.
        server.clearLog();
        screen.findViewById(R.id.rel_accept_btn).performClick();
        confirm();
        waitFor(screen::isFinishing);
        assertEquals("accept", alice.decisions.get(0).get("decision"));
        assertEquals("10.1.2.3", alice.decisions.get(0).get("ip"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.updatedec_success)));
        // refreshStatus checks the IP again (#20)
        waitFor(() -> server.last("index.jsp") != null && server.last("index.jsp").reply != null);
        // Empty start and end dates with type "all" return the user's rows, and the first one is
        // the decision just taken.
        List<DeviceInfo> rows = AuthPushDbHelper.getInstance(app).getLogs("", "", "all", "alice");
        // Accept logs organization "Accepted for 8hrs" with result 1; deny logs "Denied-for 8hrs"
        // with result 0.
        assertEquals("Accepted for 8hrs", rows.get(0).getOrganization());
        assertEquals(1, rows.get(0).getResult());
    }

    @Test
    public void withLockOnAcceptWaitsForPin() throws Exception {
        ExtraSecurityActivity screen = opened();
        // With both flags on in the "sp" preferences, accepting starts SetPin first, and no
        // decision is sent until SetPin returns RESULT_OK.
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putBoolean(app.getString(R.string.show_scanner_popup), true)
                .putBoolean(SetPin.setPinExtra, true).commit();
        screen.findViewById(R.id.rel_accept_btn).performClick();
        confirm();
        Intent pin = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetPin.class.getName(), pin.getComponent().getClassName());
        assertTrue(alice.decisions.isEmpty());
        shadowOf(screen).receiveResult(pin, Activity.RESULT_OK, null);
        waitFor(screen::isFinishing);
        assertEquals("accept", alice.decisions.get(0).get("decision"));
    }

    @Test
    public void denySendsDenyDecision() throws Exception {
        ExtraSecurityActivity screen = opened();
        screen.findViewById(R.id.rel_deny_btn).performClick();
        confirm();
        waitFor(screen::isFinishing);
        assertEquals("deny", alice.decisions.get(0).get("decision"));
        DeviceInfo row = AuthPushDbHelper.getInstance(app).getLogs("", "", "all", "alice").get(0);
        assertEquals("Denied-for 8hrs", row.getOrganization());
        assertEquals(0, row.getResult());
    }

    @Test
    public void trustWifiSendsBssidFlagZero() throws Exception {
        ExtraSecurityActivity screen = opened();
        server.clearLog();
        screen.findViewById(R.id.checkbox).performClick();
        confirm();
        waitFor(screen::isFinishing);
        // Because the log was cleared, the first recorded request is the trust call; it must carry
        // bssidFlag 0, and the Wi-Fi's bssid is stored on the account.
        StandInServer.Request trust = server.requests().get(0);
        assertEquals("requestSession_updateDeviceIpGenericNew.action", trust.action);
        assertTrue(trust.payload.contains("\"bssidFlag\":0"));
        assertEquals("aa:bb:cc:dd:ee:ff", alice.wifiDevices.get(0).get("bssid"));
        assertEquals("Always Trust", AuthPushDbHelper.getInstance(app).getLogs("", "", "all", "alice").get(0).getOrganization());
    }

    @Test
    public void offWifiTheRequestIsRefused() throws Exception {
        // Built from an intent that carries the request JSON directly, with a city and without the
        // Wi-Fi setup of opened().
        ExtraSecurityActivity screen = Robolectric.buildActivity(ExtraSecurityActivity.class,
                new Intent().putExtra("Notification_Details", new com.google.gson.Gson().toJson(
                        server.addLoginRequest(activate("alice"), "Mail", "10.1.2.3", "Pune", "India", "true").json))).setup().get();
        screen.findViewById(R.id.rel_accept_btn).performClick();
        assertEquals("You are already in secure location", ShadowToast.getTextOfLatestToast());
        // Accepting off Wi-Fi only shows the toast; no confirmation dialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PeriodDialog);
    }
}
