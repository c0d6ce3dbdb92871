/*
 * Checks that a blocked account is re-provisioned through UpdateSeedActivity, opened from the home
 * screen's refresh link, by comparing the stored credential before and after.
 */
package com.velvaza.activity;

import static com.velvaza.activity.RegisterActivityUsingQRTest.clearStarted;
import static com.velvaza.activity.RegisterActivityUsingQRTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.database.AuthPushDbHelper;
import app.model.AppSettings;

import com.gov.in.R;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;
import testsupport.AppTest;

public class UpdateSeedActivityTest extends AppTest {
    /**
     * A blocked account's refresh link opens the re-provisioning (with isSyncEnabled off): an SMS
     * OTP (#18), filled in from the SMS, re-provisions it (#19): new seed, new device key, unblocked.
     */
    @Test
    public void smsOtpReprovisionsBlockedAccount() {
        StandInServer.Account account = activate("alice");
        String oldSeed = account.seed;
        AppSettings before = AuthPushDbHelper.getInstance(app).getAllCredentials().get(0);
        // the mark the associated-user sync sets on a device-hash mismatch
        MyApplication.getInstance().putStringPref(before.getUserXml(), before.getUserXml(), app);
        // isSyncEnabled is static, so the finally block restores it even if an assertion fails and
        // later tests are not affected.
        AppConstants.isSyncEnabled = false;
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.tv_refresh).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(UpdateSeedActivity.class.getName(), next.getComponent().getClassName());
            clearStarted();
            UpdateSeedActivity update = Robolectric.buildActivity(UpdateSeedActivity.class, next).setup().get();
            // Waits until the server has made an OTP for the account and answered the SMS request.
            waitFor(() -> account.otp != null && server.last("requestSession_sendSmsForReprovisioning").reply != null);
            // Hands the body of the first sent SMS to the screen through the consent flow, and the
            // screen fills the OTP field from it.
            consentSms(update, server.sentSms().get(0)[1]);
            assertEquals(account.otp, ((TextView) update.findViewById(R.id.pinView)).getText().toString());
            update.findViewById(R.id.rl_submit_otp_btn).performClick();
            waitFor(() -> started() != null);
        } finally {
            AppConstants.isSyncEnabled = true;
        }
        assertEquals(HomeActivity.class.getName(), started());
        AppSettings after = AuthPushDbHelper.getInstance(app).getAllCredentials().get(0);
        // Re-provisioning gives the account a new seed, and the stored credential takes it.
        assertNotEquals(oldSeed, account.seed);
        assertEquals(account.seed, after.getSeed());
        // A new device key pair is made, so the stored public key changes.
        assertNotEquals(before.getPublicKey(), after.getPublicKey());
        // The blocked mark is cleared to an empty string.
        assertEquals("", MyApplication.getInstance().getStringPref(after.getUserXml(), app));
    }
}
