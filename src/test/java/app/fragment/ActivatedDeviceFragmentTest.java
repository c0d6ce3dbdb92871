/*
 * Tests the registered-device list on the home screen and provides helpers the other screen tests
 * import: row scrolls a list position into view and returns its item, clearStarted empties the
 * shared started-activity list, and dialog finds the latest shown dialog of a class. One test
 * registers a second device over HTTP and deletes it. It expects the server to drop that device,
 * the policy screen to start, and the count to fall to one after resume. The other test deletes
 * this device and expects a second prompt, the account gone from the database, and the splash
 * screen started as a fresh task.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.AuthPushDbHelper;
import app.dialog.PeriodDialog;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.SplashActivity;
import com.velvaza.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Envelope;
import standin.StandInServer;
import testsupport.AppTest;

public class ActivatedDeviceFragmentTest extends AppTest {
    /** Registers another phone for the account, the way its own activation does. */
    private void activateOtherPhone(StandInServer.Account account, String deviceId) throws Exception {
        // Saved before the call and restored after it, so the account's device value is the same
        // as before the second phone registered.
        String keepDevice = account.deviceValue;
        // Sends the activation request a phone would send, with a freshly generated RSA private
        // key, encoded and then URL-encoded into the query.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/mfid/requestSession_activatePushTokenNew.action?acti_code="
                + account.activationCode + "&username=" + account.login + "&deviceId=" + deviceId + "&mobile_type=androidGCM&privateKey="
                + URLEncoder.encode(Envelope.encode(Envelope.newRsaKeyPair().getPrivate()), "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        // Reading the response body makes the request run and blocks until it has finished.
        c.getInputStream().readAllBytes();
        account.deviceValue = keepDevice;
    }

    private ActivityController<HomeActivity> openDevicesTab() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Both the home data and the device tab's count view come from an asynchronous fetch, so
        // both are awaited.
        waitFor(() -> home.get().getApiResponse() != null && home.get().findViewById(R.id.reg_id) != null);
        return home;
    }

    /** The row view at an adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // Scrolling and idling 100 ms lets the list lay out the row.
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // and itemView would then throw.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Forgets the activities started so far (the started list is shared by all activities). */
    public static void clearStarted(Activity activity) {
        // getNextStartedActivity removes one intent per call, so the loop ends once the list is
        // empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The last shown dialog of a type. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walked from the end so the most recently shown match wins; returns null if no dialog of
        // that class was shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** Taps the delete icon of the row showing deviceId and accepts the prompt. */
    private void deleteRow(HomeActivity home, String deviceId) {
        clearStarted(home);
        RecyclerView list = home.findViewById(R.id.recyclerview_activatedevice);
        // Rows are matched by the device id text they show rather than by position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.tv_device_id)).getText().toString().equals(deviceId)) {
                row(list, i).findViewById(R.id.img_delete).performClick();
            }
        }
        // The confirmation prompt is the latest PeriodDialog; accepting it carries on with the
        // delete.
        dialog(PeriodDialog.class).getAcceptIcon().performClick();
    }

    @Test
    public void deletingAnotherDeviceRemovesItFromServerAndList() throws Exception {
        StandInServer.Account account = activate("alice");
        activateOtherPhone(account, "other-phone");
        ActivityController<HomeActivity> controller = openDevicesTab();
        HomeActivity home = controller.get();
        // Two devices: this phone from activation and the one registered above.
        assertEquals("Total Registered Device : 2", ((TextView) home.findViewById(R.id.reg_id)).getText().toString());

        deleteRow(home, "other-phone");
        // A started activity marks the end of the delete's round trip, so the server is checked
        // only after it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(server.last("requestSession_deleteManagePolicies").payload.contains("\"type\":\"activatedDevices\""));
        // The server no longer knows the deleted device.
        assertNull(server.device("other-phone"));
        assertEquals(ManagePolicyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the home screen fetches the policies again when it comes back
        controller.pause().resume();
        waitFor(() -> ((TextView) home.findViewById(R.id.reg_id)).getText().toString().endsWith(": 1"));
    }

    @Test
    public void deletingThisDeviceRemovesTheAccount() {
        activate("alice");
        HomeActivity home = openDevicesTab().get();
        // This phone's own device id, so the delete targets the device the account is on.
        deleteRow(home, MyApplication.getInstance().getDeviceId(app));
        // The first prompt was accepted inside deleteRow; this waits for a second PeriodDialog
        // shown after it.
        waitFor(() -> dialog(PeriodDialog.class).isShowing());
        // the second prompt names the account that goes with the device
        PeriodDialog second = dialog(PeriodDialog.class);
        assertTrue(second.getSubHead().getText().toString().contains("will also remove account"));
        second.getAcceptIcon().performClick();
        // Empty credentials show that the account has left the local database.
        waitFor(() -> AuthPushDbHelper.getInstance(app).getAllCredentials().isEmpty());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags: the splash screen starts in a fresh task, with the old one
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
