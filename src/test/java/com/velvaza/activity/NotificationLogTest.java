/*
 * Robolectric tests of the message log screen and of how a showmsg push affects the home screen.
 * message() pushes the JSON through MyFirebaseMessagingServiceTest.push. The tests check that a
 * message for the current user blanks the OTP and raises the bell count until the log is read,
 * that an open log lists a new message at once, and that a stored entry whose time carries no GMT
 * text is still listed.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.AuthPushDbHelper;
import app.model.DeviceInfo;

import com.gov.in.R;
import com.velvaza.services.MyFirebaseMessagingServiceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import testsupport.AppTest;

public class NotificationLogTest extends AppTest {

    private static void message(String json) {
        MyFirebaseMessagingServiceTest.push(Map.of("showmsg", json));
        waitFor(() -> true);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void messageBlocksOtpAndIsCountedUntilRead() {
        activate("alice");
        // The message names the user by the XML of the first stored credential, which ties it to
        // the account just activated.
        String userXml = AuthPushDbHelper.getInstance(app).getAllCredentials().get(0).getUserXml();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> home.getApiResponse() != null);

        message("{\"title\":\"Security alert\",\"body\":\"Your password was changed\",\"user\":\"" + userXml + "\"}");
        assertEquals("------", text(home.findViewById(R.id.tv_otp)));
        assertEquals("1", text(home.findViewById(R.id.total_count)));

        home.findViewById(R.id.bell_icon).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        NotificationLog log = Robolectric.buildActivity(NotificationLog.class, open).setup().get();
        RecyclerView list = log.findViewById(R.id.notif_log);
        // Measuring and laying out the list makes it create its row views, so getChildAt returns
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Security alert", text(list.getChildAt(0).findViewById(R.id.title)));
        assertEquals("Your password was changed", text(list.getChildAt(0).findViewById(R.id.content)));

        // Pausing and resuming the home screen after the log was opened must reset the unread
        // count to zero.
        controller.pause().resume();
        assertEquals("0", text(home.findViewById(R.id.total_count)));
    }

    @Test
    public void openLogShowsNewMessage() {
        activate("alice");
        NotificationLog log = Robolectric.buildActivity(NotificationLog.class).setup().get();
        assertEquals(View.VISIBLE, log.findViewById(R.id.no_msg).getVisibility());

        // The log is already open, so the new message must appear without restarting it.
        message("{\"title\":\"Notice\",\"body\":\"Maintenance tonight\"}");
        RecyclerView list = log.findViewById(R.id.notif_log);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.no_msg).getVisibility());
    }

    @Test
    public void messageWhoseTimeHasNoGmtIsListed() {
        activate("alice");
        DeviceInfo info = new DeviceInfo();
        info.setUserName("Notice");
        info.setAppName("notification");
        info.setOrganization("Maintenance tonight");
        // The time is given in IST, not GMT, and is expected to be shown unchanged.
        info.setDateTime("10:00:00 IST Jan 01, 2030");
        info.setFormattedDate("01-01-2030");
        // The result value of -1 is stored as given, alongside the message fields.
        info.setResult(-1);
        AuthPushDbHelper.getInstance(app).insertLog(info);
        NotificationLog log = Robolectric.buildActivity(NotificationLog.class).setup().get();
        RecyclerView list = log.findViewById(R.id.notif_log);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The shown text is the formatted date, a space, then the stored time string.
        assertEquals("01-01-2030 10:00:00 IST Jan 01, 2030", text(list.getChildAt(0).findViewById(R.id.dateTime)));
    }
}
