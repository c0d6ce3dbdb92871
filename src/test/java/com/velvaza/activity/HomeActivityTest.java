/*
 * Robolectric tests of the home screen, which shows the selected account's time-based OTP, copies
 * it, and fills five pager tabs from the manage-account reply. The static hotp helper recomputes
 * the expected code from an account's Base32 seed, and assertOtpOf compares it with what the
 * screen shows. home() and tab() are reused by other test classes to start the screen and switch
 * tabs. Each test first activates accounts on StandInServer, then starts the screen, drives it
 * through views or pushed messages, and checks views, preferences and the requests the server
 * logged.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.dialog.ThankYouDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.gov.in.R;
import com.velvaza.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;
import testsupport.AppTest;

public class HomeActivityTest extends AppTest {

    /** RFC 4226 HOTP of a Base32 seed, 6 digits. */
    static String hotp(String base32, long counter) throws Exception {
        // Decodes the Base32 seed five bits per character and emits a byte whenever eight or more
        // bits are buffered. For example, "ME" gives 12 then 4, so buffer is 12<<5|4 = 388 with 10
        // bits, and 388>>2 yields the byte 97; the two leftover bits are dropped.
        java.io.ByteArrayOutputStream key = new java.io.ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char c : base32.toUpperCase(Locale.ROOT).toCharArray()) {
            // Only the lowest bits values matter, and bits stays below 13, so high bits shifted
            // out of the int do no harm.
            buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                key.write(buffer >> (bits - 8) & 0xff);
                bits -= 8;
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.toByteArray(), "HmacSHA1"));
        // ByteBuffer writes the counter as 8 big-endian bytes, which is the message the HMAC is
        // taken over.
        byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(counter).array());
        // The low nibble of the last byte picks an offset from 0 to 15; a SHA-1 digest has 20
        // bytes, so o + 3 never runs past the end.
        int o = h[h.length - 1] & 0xf;
        // Masking the first byte with 0x7f clears the sign bit, so the 31-bit value is never
        // negative before the modulo.
        int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
        // Keeps the last six decimal digits, zero-padded, so 1234 becomes "001234".
        return String.format(Locale.ROOT, "%06d", bin % 1000000);
    }

    /** Runs the OTP loop once more and checks the code and seconds left against the account's seed. */
    void assertOtpOf(HomeActivity home, StandInServer.Account account) throws Exception {
        // The loop may redraw at any point in the one-second idle, so the time step both before
        // and after it is accepted.
        long before = System.currentTimeMillis() / 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both ends are shifted by the Offset stored in My_Pref before being divided into steps of
        // the account's interval.
        long offset = app.getSharedPreferences("My_Pref", Context.MODE_PRIVATE).getLong("Offset", 0);
        long after = System.currentTimeMillis() / 1000 - offset;
        before -= offset;
        String otp = ((TextView) home.findViewById(R.id.tv_otp)).getText().toString();
        String secs = ((TextView) home.findViewById(R.id.tv_sec)).getText().toString();
        int p = account.interval;
        assertTrue(otp, otp.equals(hotp(account.seed, before / p)) || otp.equals(hotp(account.seed, after / p)));
        // Seconds left is interval minus time mod interval; with an interval of 30 and time 100
        // that is 30 - 10 = 20, matching "20 sec" or "20 secs".
        assertTrue(secs, secs.matches((p - before % p) + " secs?") || secs.matches((p - after % p) + " secs?"));
    }

    /** Starts the home screen (notifications allowed) and waits for its manage-account fetch (#8) to fill the tabs. */
    public static HomeActivity home() {
        // The permission is granted before the activity is built, so it is already in place during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.getApiResponse() != null);
        // A short idle lets work posted after the reply reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getNextStartedActivity removes each queued intent, so later assertions see only screens
        // started by their own clicks.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens started before this one (registration -> home) are not this test's
        }
        return home;
    }

    /** Shows tab i of the home pager. */
    public static ViewPager tab(HomeActivity home, int i) {
        // Jumping without a smooth scroll, then idling, lets the page's views be attached before
        // the caller searches them.
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return pager;
    }

    /**
     * Collects the root and every TextView below it, depth-first, into the given list and returns
     * that list.
     */
    static List<TextView> texts(View v, List<TextView> into) {
        if (v instanceof TextView) {
            into.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Matches a substring, and only in views that are currently shown, so hidden text does not
     * count.
     */
    static boolean shows(View root, String text) {
        for (TextView t : texts(root, new ArrayList<>())) {
            if (t.isShown() && t.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsSeedOtpCopiesItAndFillsTabs() throws Exception {
        StandInServer.Account alice = activate("alice");
        // A LinkedHashMap keeps the fields in insertion order; t1 and t2 bound the rule's period,
        // and the country name is what tab 2 is expected to list.
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("country", "Japan");
        rule.put("t1", "2024-01-01 00:00:00");
        rule.put("t2", "2030-01-01 00:00:00");
        rule.put("ucmId", 7);
        alice.countries.add(rule);
        HomeActivity home = home();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ThankYouDialog
                && "THANK YOU!".contentEquals(((ThankYouDialog) d).getHead().getText())));
        assertOtpOf(home, alice);
        home.findViewById(R.id.img_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the displayed code on the clipboard.
        assertEquals(((TextView) home.findViewById(R.id.tv_otp)).getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("OTP Copied to Clipboard.", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(tab(home, 0), "Total Registered Device : 1"));
        assertTrue(shows(tab(home, 1), "How to create briefcase"));
        assertTrue(shows(tab(home, 2), "Japan"));
        assertTrue(shows(tab(home, 3), home.getString(R.string.home_logs_imap)));
        assertTrue(shows(tab(home, 4), home.getString(R.string.home_app_faq)));
    }

    @Test
    public void otpLoopEndsWithTheScreen() {
        activate("alice");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> controller.get().getApiResponse() != null);
        TextView otp = controller.get().findViewById(R.id.tv_otp);
        // After the screen is destroyed, the view is blanked and two seconds pass; if the OTP loop
        // still ran it would write a code back.
        controller.pause().stop().destroy();
        otp.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", otp.getText().toString());
    }

    @Test
    public void spinnerSwitchesAccountAndOtp() throws Exception {
        StandInServer.Account alice = activate("alice");
        StandInServer.Account bob = activate("bob");
        HomeActivity home = home();
        Spinner spinner = home.findViewById(R.id.spn_username);
        // Picks whichever of the two entries is not selected, so the selection really changes.
        int other = spinner.getSelectedItemPosition() == 0 ? 1 : 0;
        StandInServer.Account chosen = other == 0 ? alice : bob;
        // Clearing the log first means the awaited request can only come from the switch.
        server.clearLog();
        spinner.setSelection(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertOtpOf(home, chosen);
        assertEquals(chosen.login, ((TextView) spinner.getSelectedView().findViewById(R.id.text1)).getText().toString());
        // The switch must also fetch manage-account data for the newly chosen login.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.action.equals("requestSession_getManageAccount")
                && r.payload != null && r.payload.contains("\"username\":\"" + chosen.login + "\"")));
    }

    @Test
    public void dailySyncSavesUsersOnceADayWarnsOfExpiryAndBlocksOtpOfMovedAccount() throws Exception {
        StandInServer.Account alice = activate("alice");
        SharedPreferences sp = app.getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Waits for the reply stored by activation, then removes it and the saved date so the next
        // start of the home screen has to sync again.
        waitFor(() -> !sp.getString("PROM_RESPONSE", "").isEmpty());
        sp.edit().remove("associatedtodaydate").remove("PROM_RESPONSE").commit();
        // A device value differing from this device's marks the account as moved, which should
        // blank the OTP and show the refresh button.
        alice.deviceValue = "activated-elsewhere";
        // Expiry falls 60 seconds short of two days (172,800,000 ms), which the warning dialog
        // must still report as 2 days.
        alice.seedExpiry = System.currentTimeMillis() + 2 * 24 * 3600 * 1000L - 60000;
        HomeActivity home = home();
        // The saved date uses the ddMMyyyy pattern in the default locale, so the wait compares
        // against today's date in that form.
        String today = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date());
        waitFor(() -> today.equals(sp.getString("associatedtodaydate", "")));
        assertTrue(sp.getString("PROM_RESPONSE", "").contains("\"username\":\"alice\""));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("Only 2 days left for user alice")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("------", ((TextView) home.findViewById(R.id.tv_otp)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_refresh).getVisibility());
        // A second start on the same day must not repeat the associated-user request, because the
        // date is already saved.
        server.clearLog();
        home();
        assertNull(server.last("requestSession_getAssociatedUserGenericNew"));
    }

    @Test
    public void bellCountsNewMessagesAndLinksOpenTheirScreens() throws Exception {
        activate("alice");
        HomeActivity home = home();
        TextView count = home.findViewById(R.id.total_count);
        assertEquals("0", count.getText().toString());
        Map<String, String> data = new HashMap<>();
        data.put("showmsg", "{\"title\":\"Notice\",\"body\":\"Maintenance tonight\"}");
        // Delivers a showmsg message through the messaging service directly, as a push would
        // arrive.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", count.getText().toString());
        home.findViewById(R.id.bell_icon).performClick();
        // Each click's target is read in order from the queue of started intents, one per click.
        assertEquals(NotificationLog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rel_bottom_btn).performClick();
        assertEquals(RegisterActivityUsingQR.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.chat).performClick();
        assertEquals(ChatBotWeb.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
