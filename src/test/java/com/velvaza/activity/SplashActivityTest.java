/*
 * Launches the app through launch() and checks where it goes: registration when no account is
 * stored, home when one is, and an update dialog when the stored online version is newer than the
 * installed one. launch returns the next started intent, and null when the update dialog is shown
 * instead. It also checks that a refreshed push token is sent to the server and kept as saved only
 * when the server accepts it.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.database.AuthPushDbHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gov.in.R;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.AppUtilityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import testsupport.AppTest;

public class SplashActivityTest extends AppTest {
    @Test
    public void opensRegistrationWithoutAccount() throws Exception {
        Intent next = launch();
        assertEquals(RegisterActivityUsingQR.class.getName(), next.getComponent().getClassName());
        // Building the registration screen from that intent must complete without error.
        Robolectric.buildActivity(RegisterActivityUsingQR.class, next).setup();
    }

    /** With an account stored the app opens on the home screen, showing the account's current code. */
    @Test
    public void opensHomeShowingAccountOtp() throws Exception {
        StandInServer.Account account = activate("alice");
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Waits until the home screen shows a six-digit code.
        waitFor(() -> ((TextView) home.findViewById(R.id.tv_otp)).getText().length() == 6);
        // offset is the stored time offset, and before and after bracket a one-second idle; the
        // code must match either 30-second step, so with before 59 and after 60 it may be step 1
        // or step 2.
        long offset = AuthPushDbHelper.readStoredOffset(app), before = System.currentTimeMillis() / 1000 - offset;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long after = System.currentTimeMillis() / 1000 - offset;
        String otp = ((TextView) home.findViewById(R.id.tv_otp)).getText().toString();
        assertTrue(otp, otp.equals(HomeActivityTest.hotp(account.seed, before / 30)) || otp.equals(HomeActivityTest.hotp(account.seed, after / 30)));
    }

    /** A changed push token goes to the server (#17); it is kept as sent only when the server took it. */
    @Test
    public void changedTokenIsSentAndKeptOnSuccess() throws Exception {
        activate("alice");
        String token = FirebaseInstanceId.refreshToken();
        launch();
        // The saved token equals the new one only after the server has accepted it.
        waitFor(() -> token.equals(AppUtilityHelper.getInstance().getSavedFcmToken(app)));
        String deviceId = server.last("requestSession_updateDeviceToken").fields.get("deviceId");
        assertEquals(token, server.device(deviceId).token);

        // After the reset the server no longer knows the device, so the second token is rejected.
        server.reset();
        FirebaseInstanceId.refreshToken();
        launch();
        assertEquals("Device not registered", server.await("requestSession_updateDeviceToken", 10000).reply);
        // Waits one more second, then checks that the saved token is still the first one, which
        // shows the rejected token was not saved.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(token, AppUtilityHelper.getInstance().getSavedFcmToken(app));
    }

    /** An online version newer than the app's shows the update dialog instead of the next screen. */
    @Test
    public void newerOnlineVersionOpensUpdateDialog() throws Exception {
        MyApplication.getInstance().putStringPref(AppConstants.ONLINE_APP_VERSION_KEY, "9.9.9", app);
        // A stored online version of 9.9.9 is newer, so no next screen starts and the update
        // dialog shows.
        assertNull(launch());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Available", ((TextView) dialog.findViewById(R.id.txt_head)).getText().toString());
    }

    /** Version parts compare as numbers: with 4.6.10 installed, 4.6.9 online is older and 4.7.1 newer. */
    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.6.10";
        MyApplication.getInstance().putStringPref(AppConstants.ONLINE_APP_VERSION_KEY, "4.6.9", app);
        // Version parts are compared as numbers, so 9 < 10 and 4.6.9 counts as older; a plain
        // string compare would rank "9" above "1".
        assertEquals(RegisterActivityUsingQR.class.getName(), launch().getComponent().getClassName());
        MyApplication.getInstance().putStringPref(AppConstants.ONLINE_APP_VERSION_KEY, "4.7.1", app);
        assertNull(launch());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
