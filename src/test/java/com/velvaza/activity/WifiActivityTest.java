/*
 * Tests the Wi-Fi network screens against the test server. An account's Wi-Fi devices or decision
 * entries are seeded on the server, and the home screen loads them into the session. WifiActivity
 * or WifiDevices then shows them in a RecyclerView under a header row. Helpers lay the list out so
 * rows exist, flatten a view tree's text for matching, and delete a row through its confirmation
 * dialog. loadSession must run after seeding and before building either screen, so the session
 * data is in place.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.PeriodDialog;

import com.gov.in.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.StandInServer;
import testsupport.AppTest;

public class WifiActivityTest extends AppTest {

    /** Lets the home screen load the account's manage-account data into the session. */
    static void loadSession() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polls until the home screen holds its API response, so the data has been loaded before
        // any Wi-Fi screen is built.
        waitFor(() -> home.getApiResponse() != null);
    }

    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // EXACTLY specs give the list a fixed 1080x1920 size, and layout then binds rows so
        // getChildAt works. Callers re-run this after every click, because a click changes the
        // item count.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Depth-first join of every TextView's text, each followed by "|". A row with name, BSSID and
     * time gives "name|bssid|time|", so assertions can match adjacent fields in order. Other leaf
     * views add nothing, and the loop condition skips children for anything that is not a
     * ViewGroup.
     */
    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Clicks the delete icon of row i and accepts the prompt; waits for the server's answer. */
    void delete(Activity a, int row) throws Exception {
        list(a).getChildAt(row).findViewById(R.id.img_delete).performClick();
        // The cast fails unless the delete icon opened a PeriodDialog as the latest dialog.
        PeriodDialog prompt = (PeriodDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", prompt.getSubHead().getText().toString());
        prompt.getAcceptIcon().performClick();
        // Blocks up to 20000 ms for the delete request to reach the server; a null result fails
        // the test.
        assertTrue(server.await("requestSession_deleteManagePolicies", 20000) != null);
        waitFor(() -> true);
    }

    @Test
    public void trustedWifiListExpandsCollapsesAndDeletes() throws Exception {
        StandInServer.Account account = activate("alice");
        account.wifiDevices.add(Map.of("bssid", "aa:bb:cc:00:00:01", "ssid", "Office", "activationTime", "2024-01-02 03:04:05"));
        account.wifiDevices.add(Map.of("bssid", "aa:bb:cc:00:00:02", "ssid", "Lab", "activationTime", "2024-01-03 03:04:05"));
        loadSession();
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
        RecyclerView rv = list(wifi);
        // Three items: the header plus the two seeded devices.
        assertEquals(3, rv.getAdapter().getItemCount());
        // The activation time appears reordered to day-month-year, with the time-of-day part
        // unchanged.
        assertTrue(text(rv), text(rv).contains(WifiActivity.TRUSTED_TITLE) && text(rv).contains("Office|aa:bb:cc:00:00:01|02-01-2024 03:04:05|"));

        // Clicking the header title collapses the section to the header alone; a second click
        // restores both device rows.
        rv.getChildAt(0).findViewById(R.id.rel_title).performClick();
        assertEquals(1, list(wifi).getAdapter().getItemCount());
        list(wifi).getChildAt(0).findViewById(R.id.rel_title).performClick();
        assertEquals(3, list(wifi).getAdapter().getItemCount());

        // Row 1 is the first device after the header. Its BSSID goes into the delete payload, and
        // only the second device remains on the server.
        delete(wifi, 1);
        assertTrue(server.last("requestSession_deleteManagePolicies").payload.contains("\"bssid\":\"aa:bb:cc:00:00:01\""));
        assertEquals(1, account.wifiDevices.size());
        assertEquals("aa:bb:cc:00:00:02", account.wifiDevices.get(0).get("bssid"));
    }

    @Test
    public void temporaryNetworksListAndDelete() throws Exception {
        StandInServer.Account account = activate("alice");
        account.decisions.add(Map.of("ip", "203.0.113.9", "deviceId", "dev-1", "decision", "Deny", "expiryTime", "2024-01-02 11:04:05", "status", "Active"));
        loadSession();
        // With no Wi-Fi devices seeded, the Wi-Fi screen shows its empty message, while the seeded
        // decision belongs to WifiDevices.
        assertTrue(text(list(Robolectric.buildActivity(WifiActivity.class).setup().get())).contains("No Trusted Wifi Networks Available!"));
        WifiDevices devices = Robolectric.buildActivity(WifiDevices.class).setup().get();
        RecyclerView rv = list(devices);
        // The header plus the one seeded decision.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(text(rv), text(rv).contains(WifiDevices.TEMPORARY_TITLE) && text(rv).contains("203.0.113.9") && text(rv).contains("Deny"));

        delete(devices, 1);
        // The payload keys this entry as "Ip", unlike the "bssid" key sent for Wi-Fi rows.
        assertTrue(server.last("requestSession_deleteManagePolicies").payload.contains("\"Ip\":\"203.0.113.9\""));
        assertTrue(account.decisions.isEmpty());
    }
}
