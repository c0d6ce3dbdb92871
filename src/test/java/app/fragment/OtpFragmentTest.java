/*
 * Exercises the OTP card list on the main screen: one card per stored credential, the copy button,
 * deletion through a confirmation dialog, and rebinding a reused view holder. cards() builds a
 * fresh MainActivity on each call and keeps it in main. delete() uses that activity to drop
 * earlier started intents, confirms through the PeriodDialog accept icon and waits for the next
 * started screen. The deletion checks cover both the local credential table and the server's
 * record for the device id.
 */
package app.fragment;

import static app.fragment.ActivatedDeviceFragmentTest.clearStarted;
import static app.fragment.ActivatedDeviceFragmentTest.dialog;
import static app.fragment.ActivatedDeviceFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.AuthPushDbHelper;
import app.dialog.PeriodDialog;
import app.model.AppSettings;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.MainActivity;
import com.velvaza.activity.SplashActivity;
import com.velvaza.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class OtpFragmentTest extends AppTest {
    /**
     * Set by cards(), so delete() must follow a cards() call and acts on the activity whose list
     * was clicked.
     */
    private MainActivity main;

    private RecyclerView cards() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main.findViewById(R.id.rv_otps);
    }

    /** Deletes the account of a card and returns the screen started next. */
    private Intent delete(RecyclerView cards, int position) {
        // Forgets earlier starts so that the wait below only succeeds on the screen this delete
        // starts.
        clearStarted(main);
        row(cards, position).findViewById(R.id.iv_delete).performClick();
        dialog(PeriodDialog.class).getAcceptIcon().performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsOneCardPerAccountAndCopiesItsCode() {
        activate("alice");
        activate("bob");
        RecyclerView cards = cards();
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("alice", ((TextView) row(cards, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("bob", ((TextView) row(cards, 1).findViewById(R.id.tv_name)).getText().toString());
        String code = ((TextView) row(cards, 1).findViewById(R.id.tv_otp)).getText().toString();
        // The code is exactly six decimal digits.
        assertTrue(code.matches("\\d{6}"));

        row(cards, 1).findViewById(R.id.img_copyClipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts that same code as the first item of the primary clip.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deletingAccountsRemovesThemHereAndOnTheServer() {
        activate("alice");
        activate("bob");
        String deviceId = MyApplication.getInstance().getDeviceId(app);
        RecyclerView cards = cards();

        // While another account remains, deletion leads to HomeActivity, and the remaining
        // credential is the second account.
        assertEquals(HomeActivity.class.getName(), delete(cards, 0).getComponent().getClassName());
        assertEquals("bob", AuthPushDbHelper.getInstance(app).getAllCredentials().get(0).getUsrName());
        assertFalse(server.device(deviceId).logins.contains("alice"));

        // A new activity is built so the list holds just the one remaining account.
        Intent next = delete(cards(), 0);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Removing the last account restarts at the splash screen in a new, cleared task, and the
        // server no longer has a record for the device.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(AuthPushDbHelper.getInstance(app).getAllCredentials().isEmpty());
        assertEquals(null, server.device(deviceId));
    }

    @Test
    public void accountIsDeletedHereWhenTheServerNoLongerKnowsTheDevice() {
        activate("alice");
        // After reset the server answers the delete with "Device not registered", yet the local
        // credential is still removed and the app returns to the splash screen.
        server.reset();
        assertEquals(SplashActivity.class.getName(), delete(cards(), 0).getComponent().getClassName());
        assertEquals("Device not registered", server.last("requestSession_deleteManagePolicies").reply);
        assertTrue(AuthPushDbHelper.getInstance(app).getAllCredentials().isEmpty());
    }

    @Test
    public void aReusedCardShowsOnlyTheAccountNowBound() {
        activate("alice");
        AppSettings local = new AppSettings();
        local.setUsrName("carol");
        local.setLicenseKey("Local");
        local.setDomainName("Local");
        // With an empty seed, the card shows six dashes instead of a code.
        local.setSeed(""); // a local account without a seed
        local.setCounter(30);
        AuthPushDbHelper.getInstance(app).saveCredential(app, local);
        RecyclerView cards = cards();
        RecyclerView.Adapter adapter = cards.getAdapter();
        // A single holder is bound to position 0 and then to position 1, as recycling does; name
        // and code must come only from the second binding.
        RecyclerView.ViewHolder card = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(card, 0);
        adapter.bindViewHolder(card, 1);
        assertEquals("carol", ((TextView) card.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("------", ((TextView) card.itemView.findViewById(R.id.tv_otp)).getText().toString());
    }
}
