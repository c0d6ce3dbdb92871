/*
 * Follows a denied login push into the UpdateMail screen. The push is shown as a notification on
 * the IP-update channel, and tapping it opens the screen with the request's IP and location. The
 * test then presses the update button, which reports the device's address to the server and
 * finishes the screen. The network state it needs is set up with helpers from
 * IpAddressReporterTest.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.gov.in.R;
import com.velvaza.services.MyFirebaseMessagingServiceTest;
import com.velvaza.utils.IpAddressReporterTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;
import testsupport.AppTest;

public class UpdateMailTest extends AppTest {

    @Test
    public void updateReportsTheNewIpAndFinishes() throws Exception {
        StandInServer.LoginRequest denied = server.addLoginRequest(activate("alice"), "Mail", "10.1.2.3", "", "India", "deny");
        // Without a city, the location field is expected to show only the country.
        denied.json.remove("city");
        IpAddressReporterTest.settled(app);
        IpAddressReporterTest.wifi(app);
        MyFirebaseMessagingServiceTest.push(server.pushData(denied));
        // The notification for the push is posted with id 1.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("ChannelUPDATEIPNOTIFICATION", shown.getChannelId());
        Intent open = MyFirebaseMessagingServiceTest.target(shown);
        UpdateMail screen = Robolectric.buildActivity(UpdateMail.class, open).setup().get();
        assertEquals("10.1.2.3", ((TextView) screen.findViewById(R.id.updatemail_ip)).getText().toString());
        assertEquals("India", ((TextView) screen.findViewById(R.id.updatemail_location)).getText().toString());
        screen.findViewById(R.id.ll_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The server now sees a different public address, and the cleared log keeps only the
        // requests made by the update button.
        server.natAddress = "198.51.100.4";
        server.clearLog();
        screen.findViewById(R.id.updatemail_updatebtn).performClick();
        waitFor(screen::isFinishing);
        List<String> actions = server.requests().stream().map(r -> r.action).collect(Collectors.toList());
        // The update makes exactly these two requests, in this order.
        assertEquals(List.of("index.jsp", "requestSession_updateDeviceIpGenericNew.action"), actions);
        assertEquals(app.getString(R.string.ip_update_success_0), ShadowToast.getTextOfLatestToast());
        // After the update the screen opens PullActivity.
        assertEquals(PullActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
