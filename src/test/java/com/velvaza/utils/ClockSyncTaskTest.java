/*
 * Tests clock sync against the server's time URL. Activation brings the associated-user data
 * naming that URL. Triggering sync from the settings or home screen stores the offset in seconds
 * under "Offset" in prefs My_Pref, and the OTP then follows the server clock. A server 90 s behind
 * stores about +90, and one 600 s ahead about -600. A missing URL or a stopped server ends
 * ClockSyncTask with result 0 and keeps the stored offset.
 */
package com.velvaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.otp.SecretDecoder;
import app.main.listener.ProgressCallback;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.SettingActivity;
import com.velvaza.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppTest;

public class ClockSyncTaskTest extends AppTest {

    long offset() {
        // Gives -1 when no offset has been stored.
        return app.getSharedPreferences("My_Pref", Context.MODE_PRIVATE).getLong("Offset", -1);
    }

    /** An activated account whose associated-user data (with the stand-in's time URL) has arrived. */
    StandInServer.Account account() {
        StandInServer.Account account = activate("alice");
        waitFor(() -> MyApplication.getInstance().getStringPref(AppConstants.PROM_RESPONSE_KEY, app).contains(server.timeUrl()));
        // Drops the toasts from activation, so later waits match only the sync toast.
        ShadowToast.reset();
        return account;
    }

    @Test
    public void settingsClockSyncStoresTheServerOffsetAndTheOtpFollowsIt() throws Exception {
        StandInServer.Account account = account();
        server.clockSkewMs = -90_000;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_clock_synch).performClick();
        waitFor(() -> app.getString(R.string.clock_synced_success_msg).equals(ShadowToast.getTextOfLatestToast()));
        // The one-second band allows for the request's duration and for rounding milliseconds to
        // seconds.
        assertTrue("offset " + offset(), offset() >= 89 && offset() <= 91);

        long serverNow;
        // Picks a moment at least 2 s from a period boundary, so the expected counter equals the
        // one generateOtp computes moments later.
        do {
            serverNow = (System.currentTimeMillis() + server.clockSkewMs) / 1000;
        } while (serverNow % account.interval < 2 || serverNow % account.interval > account.interval - 2);
        assertEquals(OtpGenerator.generateOtp(SecretDecoder.decodeSecret(account.seed), serverNow / account.interval, 6, false, -1),
                AppUtilityHelper.generateOtp(app, account.seed, "" + account.interval)[0]);
    }

    @Test
    public void homeClockSyncStoresTheOffset() {
        account();
        server.clockSkewMs = 600_000;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_clocksync).performClick();
        waitFor(() -> app.getString(R.string.clock_synced_success_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("offset " + offset(), offset() >= -601 && offset() <= -599);
    }

    @Test
    public void unreachableOrMissingTimeServerKeepsTheOffset() {
        // An array lets the anonymous callback store the result that the test polls for.
        int[] finished = {-1};
        ProgressCallback callback = new ProgressCallback() {
            public void onProgress(int progress) { }
            public void onFinished(int result) { finished[0] = result; }
        };
        AppUtilityHelper.saveOffset(app, 7);
        // No associated-user data is stored here, so the task cannot reach a time server: it
        // reports 0 and shows the failed-connection toast.
        new ClockSyncTask(app, false, callback).execute();
        waitFor(() -> finished[0] == 0);
        assertEquals(app.getString(R.string.timeserver_failed_connection), ShadowToast.getTextOfLatestToast());

        // Now the URL is present but the server is stopped, so the request fails and the offset
        // saved as 7 must survive.
        MyApplication.getInstance().putStringPref(AppConstants.PROM_RESPONSE_KEY, "[{\"ntpUrl\":\"" + server.timeUrl() + "\"}]", app);
        server.stop();
        finished[0] = -1;
        new ClockSyncTask(app, false, callback).execute();
        waitFor(() -> finished[0] == 0);
        assertEquals(7, offset());
    }
}
