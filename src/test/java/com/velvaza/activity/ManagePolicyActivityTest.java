/*
 * Robolectric tests of the policy screen, whose list shows five section headings that expand into
 * entries fetched from StandInServer. open() starts the screen and waits for its adapter; row,
 * dialog and clearStarted come from ActivatedDeviceFragmentTest. One test opens the wifi and
 * decision sections and deletes an entry from each, checking the server's lists empty. The other
 * reads the IMAP and POP switches from the server and changes IMAP through a confirm dialog.
 */
package com.velvaza.activity;

import static app.fragment.ActivatedDeviceFragmentTest.clearStarted;
import static app.fragment.ActivatedDeviceFragmentTest.dialog;
import static app.fragment.ActivatedDeviceFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.PeriodDialog;

import com.gov.in.R;
import com.velvaza.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppTest;

public class ManagePolicyActivityTest extends AppTest {
    private ManagePolicyActivity screen;
    private RecyclerView list;

    private void open() {
        screen = Robolectric.buildActivity(ManagePolicyActivity.class).setup().get();
        list = screen.findViewById(R.id.rv_policy);
        waitFor(() -> list.getAdapter() != null);
    }

    /**
     * Reads the text of one view inside the row at the given adapter position.
     */
    private String text(int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Takes alternating keys and values, so it expects an even number of strings; insertion order
     * is kept.
     */
    private static Map<String, Object> entry(String... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** Taps the delete icon of a row, accepts, and waits until the screen is started again. */
    private void delete(int position) {
        // Clearing earlier started intents first means the awaited intent can only come from this
        // delete.
        clearStarted(screen);
        row(list, position).findViewById(R.id.img_delete).performClick();
        dialog(PeriodDialog.class).getAcceptIcon().performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A successful delete restarts the policy screen itself rather than refreshing the list in
        // place.
        assertEquals(ManagePolicyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sectionsOpenAndDeleteWifiAndDecisionEntries() {
        StandInServer.Account account = activate("alice");
        account.wifiDevices.add(entry("activationTime", "2030-01-01 10:00:00", "bssid", "aa:bb:cc:dd:ee:ff", "ssid", "Office"));
        account.decisions.add(entry("decision", "deny", "deviceId", "d1", "expiryTime", "2030-01-01 18:00:00", "ip", "203.0.113.9", "status", "Denied"));
        open();
        assertEquals(5, list.getAdapter().getItemCount());
        String[] titles = {"USER COUNTRY POLICY", "MANAGE ACTIVATED DEVICES", "MANAGE WIFI DEVICES", "MANAGE TRUSTED NETWORKS", "MANAGE IMAP"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], text(i, R.id.tv_heading));
        }

        row(list, 0).performClick();
        assertEquals("No country added!", text(2, R.id.tv_noItem));
        // The wifi heading sits two rows below its first position here, pushed down by the rows
        // the open country section adds.
        row(list, 2 + 2).performClick();
        assertEquals("MANAGE WIFI DEVICES", ((TextView) screen.findViewById(R.id.toolbar_left_tv)).getText().toString());
        assertEquals("Office", text(3, R.id.tv_ssid));
        delete(3);
        assertTrue(account.wifiDevices.isEmpty());

        // The deleted decision entry must also disappear from the server's account.
        row(list, 4).performClick();
        assertEquals("203.0.113.9", text(4, R.id.tv_ip));
        delete(4);
        assertTrue(account.decisions.isEmpty());
    }

    @Test
    public void imapSwitchReadsAndSetsTheServerState() {
        // the mail id the sign-in form leaves for the activation to store
        AppConstants.lastSavedValue = "alice@mail.example";
        activate("alice").pop = true;
        // The constant is reset once activation has stored the mail id, so later steps cannot read
        // it from there.
        AppConstants.lastSavedValue = "";
        open();
        row(list, 4).performClick();
        // Waits for the reply as well, since the switches are only set from it.
        waitFor(() -> server.last("requestSession_checkImapStatus") != null && server.last("requestSession_checkImapStatus").reply != null);
        // The IMAP section's switches are in the row just below its heading.
        SwitchCompat imap = row(list, 5).findViewById(R.id.iSwitch);
        assertFalse(imap.isChecked());
        assertTrue(((SwitchCompat) row(list, 5).findViewById(R.id.pSwitch)).isChecked()); // the server's POP flag
        assertTrue(server.last("requestSession_checkImapStatus").payload.contains("alice@mail.example"));

        // "No" puts the switch back and sends nothing
        imap.performClick();
        dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The switch is fetched again from row 5 so the check reads the view currently bound at
        // that position.
        assertFalse(((SwitchCompat) row(list, 5).findViewById(R.id.iSwitch)).isChecked());
        assertEquals(null, server.last("requestSession_updateUserPopImap"));

        ((SwitchCompat) row(list, 5).findViewById(R.id.iSwitch)).performClick();
        AlertDialog confirm = dialog(AlertDialog.class);
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.last("requestSession_updateUserPopImap") != null);
        waitFor(() -> ((SwitchCompat) row(list, 5).findViewById(R.id.iSwitch)).isChecked());
        // The server confirms the update, and the switch must end up checked.
        assertEquals("true", server.last("requestSession_updateUserPopImap").reply);
        assertTrue(server.last("requestSession_updateUserPopImap").payload.contains("alice@mail.example"));
    }
}
