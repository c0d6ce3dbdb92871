/*
 * Drives two dialogs opened from the home screen. The support contact dialog's two rows must start
 * a dial intent for the support number and a view intent for the support page. In the IMAP dialog,
 * the switch reflects the server's setting and the done button sends the new value. openImap waits
 * for a fresh dialog, so a reopened IMAP dialog is read rather than the one already shown.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.HomeActivityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

public class SupportSettingsDialogTest extends AppTest {

    @Test
    public void contactSupportDialsAndOpensSupportPage() {
        activate("alice");
        HomeActivity home = HomeActivityTest.home();
        home.findViewById(R.id.tv_consupport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Contact Support", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_call).performClick();
        // Each getNextStartedActivity call takes one intent off the list, so the dial and view
        // intents are read in the order the taps started them.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + home.getString(R.string.home_support_phone), dial.getDataString());
        dialog.findViewById(R.id.tv_support).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(home.getString(R.string.home_support_uri), view.getDataString());
    }

    /** Opens IMAP from the home bottom sheet: the server's state (#9) shows in the dialog's switch. */
    static Dialog openImap(HomeActivity home) {
        // Kept for comparison: the latest dialog only changes once the tap's request has returned
        // and a new IMAP dialog is shown.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.ll_imap).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SupportSettingsDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void imapStatusShownAndToggledOnServer() throws Exception {
        activate("alice");
        HomeActivity home = HomeActivityTest.home();
        Dialog dialog = openImap(home);
        assertEquals("Manage IMAP", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        Switch imap = dialog.findViewById(R.id.switch_biolock);
        // Expected off at first, as the server reports it for this account.
        assertFalse(imap.isChecked());
        imap.setChecked(true);
        dialog.findViewById(R.id.ll_btn_imap_done).performClick();
        // The dialog closes on the tap itself; the server's answer comes later, and the toast
        // marks it.
        assertFalse(dialog.isShowing());
        waitFor(() -> "IMAP is enabled successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The recorded request body must carry the switch's new value as true.
        assertTrue(server.last("requestSession_updateUserPopImap").payload.contains("\"attributeValue\":true"));
        // Reopening fetches the state again, so a checked switch shows that the server kept the
        // change.
        assertTrue(((Switch) openImap(home).findViewById(R.id.switch_biolock)).isChecked());
    }
}
