/*
 * Robolectric tests of the screen that answers a pushed or pulled login request. pushed() adds a
 * request for a fresh account, pushes it through MyFirebaseMessagingServiceTest.push and returns
 * the notification the service posted. The tests then start NotificationActivity with the
 * notification's accept action, its content intent, or a hand-built "deny" intent, and check the
 * decision StandInServer recorded. One test also opens the logs screen to check the mark shown for
 * each answered request.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.PeriodDialog;
import app.fragment.ActivatedDeviceFragmentTest;

import com.google.gson.Gson;
import com.gov.in.R;
import com.velvaza.services.MyFirebaseMessagingServiceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppTest;

public class NotificationActivityTest extends AppTest {

    private StandInServer.LoginRequest request;

    /** A login request pushed to the app; returns its notification. */
    private Notification pushed() {
        // The last argument is null here; PullActivityTest shows that this value chooses which
        // screen the request opens.
        request = server.addLoginRequest(activate("alice"), "Mail", "10.1.2.3", "Pune", "India", null);
        MyFirebaseMessagingServiceTest.push(server.pushData(request));
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void acceptFromNotificationSendsSignedAccept() {
        // The accept action's pending intent holds the intent it would fire, which starts the
        // screen as a tap on the action would.
        Intent accept = shadowOf(pushed().actions[0].actionIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, accept).setup().get();
        waitFor(screen::isFinishing);
        assertEquals("Accept", request.decision);
        // The accept must be sent with a challenge made of the request key and "_Accept".
        assertEquals(request.key + "_Accept", server.last("requestSession_pushToken2").challenge);
        assertEquals(app.getString(R.string.updatedec_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestScreenShowsRequestAndDeniesAfterConfirm() {
        Intent open = MyFirebaseMessagingServiceTest.target(pushed());
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        assertEquals("alice", ((TextView) screen.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("10.1.2.3", ((TextView) screen.findViewById(R.id.txt_ip)).getText().toString());
        // City and country are joined with a comma and no space.
        assertEquals("Pune,India", ((TextView) screen.findViewById(R.id.txt_country)).getText().toString());

        screen.findViewById(R.id.rel_deny_btn).performClick();
        ((PeriodDialog) ShadowDialog.getLatestDialog()).getAcceptIcon().performClick();
        waitFor(screen::isFinishing);
        assertEquals("Deny", request.decision);
    }

    @Test
    public void answeredRequestsShowCheckAndCrossInLogs() {
        // accepted from its push (logged as pending when it arrived)
        Intent accept = shadowOf(pushed().actions[0].actionIntent).getSavedIntent();
        NotificationActivity accepted = Robolectric.buildActivity(NotificationActivity.class, accept).setup().get();
        waitFor(accepted::isFinishing);
        // denied as pulled, with no log row yet
        StandInServer.LoginRequest pulled = server.addLoginRequest(server.account("alice"), "Mail", "10.9.8.7", "Pune", "India", null);
        // Built by hand as a pulled request would be: the "deny" action with the request JSON
        // under Notification_Details.
        Intent deny = new Intent("deny").putExtra("Notification_Details", new Gson().toJson(pulled.json));
        NotificationActivity denied = Robolectric.buildActivity(NotificationActivity.class, deny).setup().get();
        ActivatedDeviceFragmentTest.dialog(PeriodDialog.class).getAcceptIcon().performClick();
        waitFor(denied::isFinishing);

        RecyclerView list = Robolectric.buildActivity(LogsActivity.class).setup().get().findViewById(R.id.rv_logs);
        Map<String, Integer> marks = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = ActivatedDeviceFragmentTest.row(list, i);
            // Rows are keyed by IP, and Map.of equality requires exactly these two rows with a
            // check for the accepted request and a cross for the denied one.
            marks.put(((TextView) row.findViewById(R.id.txt_ip)).getText().toString(),
                    HelpScreensTest.drawableOf(row.findViewById(R.id.img_decision)));
        }
        assertEquals(Map.of("10.1.2.3", R.drawable.ic_check, "10.9.8.7", R.drawable.ic_clear), marks);
    }

    @Test
    public void requestWithoutUserIsNotSentAndSaysSo() {
        StandInServer.LoginRequest pulled = server.addLoginRequest(activate("alice"), "Mail", "10.9.8.7", "Pune", "India", null);
        // Removing the User field must stop the request from being sent.
        pulled.json.remove("User");
        Intent deny = new Intent("deny").putExtra("Notification_Details", new Gson().toJson(pulled.json));
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, deny).setup().get();
        ActivatedDeviceFragmentTest.dialog(PeriodDialog.class).getAcceptIcon().performClick();
        assertEquals("Please check the request details", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the server records no decision.
        assertFalse(screen.isFinishing());
        assertNull(pulled.decision);
    }
}
