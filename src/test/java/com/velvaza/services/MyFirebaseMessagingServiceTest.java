/*
 * Tests how MyFirebaseMessagingService handles pushes built by the test server. Login requests are
 * logged through AuthPushDbHelper and notified on a channel per kind, with a content intent that
 * opens a request screen. Show-message pushes open ShowMessageActivity, and imap requests from the
 * device's own public network are auto-accepted without a notification. push feeds the service on
 * one worker thread, shown reads notification id 1, and target takes the last intent of the
 * notification's stack. Later tests cover extra-security pushes needing Wi-Fi, a push arriving
 * during an IP check, and missing or marked accounts.
 */
package com.velvaza.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.database.AuthPushDbHelper;
import app.model.DeviceInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.gov.in.R;
import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.NotificationActivity;
import com.velvaza.activity.ShowMessageActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.utils.IpAddressReporterTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppTest;

public class MyFirebaseMessagingServiceTest extends AppTest {

    /** Delivers pushes, in turn, to the app's messaging service, as the push client does: on one worker thread. */
    @SafeVarargs
    public static void push(Map<String, String>... pushes) {
        // One service instance receives every push in order, so state it keeps between messages
        // carries over as it would in the app.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread worker = new Thread(() -> {
            for (Map<String, String> data : pushes) {
                service.onMessageReceived(new RemoteMessage(data));
            }
        });
        worker.start();
        try {
            // join waits until every push has been handled on the worker. Follow-up work the
            // service posts may still be pending, which is why some tests poll with waitFor
            // afterwards.
            worker.join();
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    /** The notification shown (all use id 1), or null. */
    public Notification shown() {
        // Returns null when nothing with id 1 is posted, which tests use to assert that no
        // notification was shown.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** The screen the notification opens: the last intent of its back stack. */
    public static Intent target(Notification n) {
        // A PendingIntent built from an intent array keeps them all; the last is the screen
        // opened, and the earlier ones form its back stack.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void loginRequestIsLoggedAndNotifiedWithAcceptDeny() {
        StandInServer.Account alice = activate("alice");
        StandInServer.LoginRequest r = server.addLoginRequest(alice, "Mail", "10.1.2.3", "Pune", "India", null);
        push(server.pushData(r));

        List<DeviceInfo> rows = AuthPushDbHelper.getInstance(app).getLogs("", "", "all", "alice");
        assertEquals(1, rows.size());
        // A fresh request is logged with result -1, unlike the 1 stored for an auto-accepted one.
        assertEquals(-1, rows.get(0).getResult());
        assertEquals(r.key, rows.get(0).getRandomKey());
        Notification n = shown();
        assertEquals("ChannelACCEPTDENYNOTIFICATION", n.getChannelId());
        assertEquals(NotificationActivity.class.getName(), target(n).getComponent().getClassName());
        assertTrue(target(n).getStringExtra("Notification_Details").contains(r.key));
        // The first action carries "accept" and the second "deny".
        assertEquals("accept", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("deny", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void extraSecurityNotifiesOnWifiOnly() throws Exception {
        StandInServer.Account alice = activate("alice");
        push(server.pushData(server.addLoginRequest(alice, "Mail", "10.1.2.3", "Pune", "India", "true")));
        // With no Wi-Fi connection set up yet, the extra-security push posts no notification and
        // shows a toast instead.
        assertNull(shown());
        waitFor(() -> "You are moved to a secure location".equals(ShadowToast.getTextOfLatestToast()));

        IpAddressReporterTest.wifi(app);
        // Once on Wi-Fi, the same kind of push is notified on the extra-security channel and opens
        // ExtraSecurityActivity.
        push(server.pushData(server.addLoginRequest(alice, "Mail", "10.1.2.3", "Pune", "India", "true")));
        assertEquals("ChannelEXTRASECURITYNOTIFICATION", shown().getChannelId());
        assertEquals(ExtraSecurityActivity.class.getName(), target(shown()).getComponent().getClassName());
    }

    @Test
    public void showMessageIsLoggedAndShown() {
        activate("alice");
        push(Map.of("showmsg", "{\"title\":\"Notice\",\"body\":\"Maintenance tonight\"}"));
        // Show-message rows are read with the "notification" filter and an empty user; the title
        // lands in the user-name column.
        DeviceInfo row = AuthPushDbHelper.getInstance(app).getLogs("", "0", "notification", "").get(0);
        assertEquals("Notice", row.getUserName());
        assertEquals(-1, row.getResult());
        assertEquals("ChannelSHOWMESSAGENOTIFICATION", shown().getChannelId());
        // Building the screen from the notification's own intent checks that the title and body
        // reach it through the extras.
        ShowMessageActivity screen = Robolectric.buildActivity(ShowMessageActivity.class, target(shown())).setup().get();
        assertEquals("Notice", ((TextView) screen.findViewById(R.id.tv_showmessage_title)).getText().toString());
        assertEquals("Maintenance tonight", ((TextView) screen.findViewById(R.id.tv_showmessage)).getText().toString());
    }

    @Test
    public void deniedImapRequestFromThisNetworkIsAcceptedAutomatically() throws Exception {
        activate("alice");
        IpAddressReporterTest.settled(app);
        IpAddressReporterTest.wifi(app);
        // The server sees the device at the address the request names, which is what lets the
        // denied imap request be auto-accepted.
        server.natAddress = "203.0.113.9";
        server.clearLog();
        push(server.pushData(server.addLoginRequest(server.account("alice"), "imap", "203.0.113.9", "Pune", "India", "deny")));
        // The IP check runs asynchronously, so the test waits for its report before reading the
        // log row.
        waitFor(() -> server.last("requestSession_updateDeviceIpGenericNew") != null);
        DeviceInfo row = AuthPushDbHelper.getInstance(app).getLogs("", "", "all", "alice").get(0);
        assertEquals("Auto Accepted", row.getOrganization());
        assertEquals(1, row.getResult());
        assertNull(shown());
    }

    @Test
    public void imapRequestKeepsItsOwnValuesWhileAnotherPushArrivesDuringItsIpCheck() throws Exception {
        StandInServer.Account alice = activate("alice");
        IpAddressReporterTest.settled(app);
        IpAddressReporterTest.wifi(app);
        server.natAddress = "203.0.113.9";
        server.clearLog();
        // each IP check ends on the main thread, so only after the message push that follows it
        Map<String, String> message = Map.of("showmsg", "{\"title\":\"Notice\",\"body\":\"Maintenance tonight\"}");
        // Both pushes go in one worker run, so the message is handled while the imap request's IP
        // check is still pending. The request must still be judged by its own values.
        push(server.pushData(server.addLoginRequest(alice, "imap", "203.0.113.9", "Pune", "India", "deny")), message);
        waitFor(() -> server.last("requestSession_updateDeviceIpGenericNew") != null);
        assertTrue(AuthPushDbHelper.getInstance(app).getLogs("", "", "all", "alice").stream().anyMatch(row -> "Auto Accepted".equals(row.getOrganization())));

        // This request names an address other than the NAT address, so it is not auto-accepted and
        // opens UpdateMail with its own address in the details.
        push(server.pushData(server.addLoginRequest(alice, "imap", "10.1.2.3", "Pune", "India", "deny")), message);
        waitFor(() -> shown() != null && UpdateMail.class.getName().equals(target(shown()).getComponent().getClassName()));
        assertTrue(target(shown()).getStringExtra("Notification_Details").contains("10.1.2.3"));
        // The UpdateMail notification is posted in the "silent" group.
        assertEquals("silent", shown().getGroup());
    }

    @Test
    public void pushesForBlockedOrMissingAccountsOpenNoRequestScreen() throws Exception {
        StandInServer.Account bob = server.addAccount("bob", "secret", "9876543211");
        // bob exists only on the server, never activated on this device, so his push shows
        // nothing.
        push(server.pushData(server.addLoginRequest(bob, "Mail", "10.1.2.3", "Pune", "India", null)));
        assertNull(shown());

        StandInServer.Account alice = activate("alice");
        IpAddressReporterTest.wifi(app);
        String userXml = AuthPushDbHelper.getInstance(app).getAllCredentials().get(0).getUserXml();
        // With the account's user XML stored as its own key in prefs "sp", an imap push still
        // opens UpdateMail.
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString(userXml, userXml).commit();
        push(server.pushData(server.addLoginRequest(alice, "imap", "10.1.2.3", "Pune", "India", "true")));
        assertEquals(UpdateMail.class.getName(), target(shown()).getComponent().getClassName());

        // Cleared so that shown() reflects only the next push.
        app.getSystemService(NotificationManager.class).cancelAll();
        // With the user name stored as key and value, a Mail push shows no notification at all.
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("alice", "alice").commit();
        push(server.pushData(server.addLoginRequest(alice, "Mail", "10.1.2.3", "Pune", "India", "true")));
        assertNull(shown());
    }
}
