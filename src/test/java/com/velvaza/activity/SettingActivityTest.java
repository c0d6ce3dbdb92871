/*
 * Tests how the Settings screen and the home screen turn the PIN lock and the fingerprint lock on
 * and off, switch between them and apply the app lock when HomeActivity starts. Two flags in the
 * "sp" preferences record the state: SetPin.setPinExtra for the PIN lock and the
 * show_scanner_popup string key for the finger lock. enterPin plays the user on whichever SetPin
 * screen was started for a given request code and returns its result, while the fingerprint steps
 * use helpers from FingerprintAuthHelperTest. The request codes the tests expect mark each step:
 * 28 sets a PIN, 20 disables it, 21 confirms it before a switch to finger, 11 sets a new PIN after
 * the finger and 455 is the app lock.
 */
package com.velvaza.activity;

import static com.velvaza.utils.fingerprint.FingerprintAuthHelperTest.acceptFinger;
import static com.velvaza.utils.fingerprint.FingerprintAuthHelperTest.enrolFinger;
import static com.velvaza.utils.fingerprint.FingerprintAuthHelperTest.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.gov.in.R;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.fingerprint.FingerprintAuthHelperTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

public class SettingActivityTest extends AppTest {

    @After
    public void dropKeys() {
        // The enrolled finger and SettingActivity.pendingAction are static, so both are reset here
        // to keep them from carrying over into the next test.
        FingerprintAuthHelperTest.forgetFinger();
        SettingActivity.pendingAction = 0;
    }

    SharedPreferences sp() {
        return app.getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    boolean fingerOn() {
        // The finger lock's state is stored under the show_scanner_popup string resource key.
        return sp().getBoolean(app.getString(R.string.show_scanner_popup), false);
    }

    /** Runs the SetPin screen the activity started for the request, enters the PIN (twice when setting), and hands the result back. */
    static void enterPin(Activity from, int request, String pin) {
        // Takes the next activity started for a result and asserts it is SetPin with the expected
        // request code, so a step the screen asks for out of order fails here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(SetPin.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        SetPin screen = Robolectric.buildActivity(SetPin.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.pinView_set)).setText(pin);
        // The confirmation field is filled only in set mode, where SetPin asks for the PIN twice.
        if (started.intent.getBooleanExtra(SetPin.setPinExtra, false)) {
            ((EditText) screen.findViewById(R.id.pinView_cinfirm)).setText(pin);
        }
        // Returns SetPin's result code and intent to the caller as the result of that request.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void pinProtectSetsAndDisablesThePin() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The security options stay hidden until the security-mode row is clicked.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_security_options).getVisibility());
        settings.findViewById(R.id.layout_security_mode).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_security_options).getVisibility());
        settings.findViewById(R.id.ll_pinprotect).performClick();
        enterPin(settings, 28, "1234");
        assertEquals("Pin set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) settings.findViewById(R.id.switch_pinlock)).isChecked());
        assertTrue(sp().getBoolean(SetPin.setPinExtra, false));

        settings.findViewById(R.id.ll_pinprotect).performClick();
        // With a PIN already on, a second click asks for it under code 20 and turns the PIN lock
        // off; the finger flag stays off as well.
        enterPin(settings, 20, "1234");
        assertEquals("PIN DISABLED", ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) settings.findViewById(R.id.switch_pinlock)).isChecked());
        assertFalse(sp().getBoolean(SetPin.setPinExtra, true));
        assertFalse(fingerOn());
    }

    @Test
    public void fingerProtectTurnsOnAndOffThroughTheFingerprintPrompt() {
        enrolFinger(app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_fingerprotect).performClick();
        // Clicking finger protect brings up the fingerprint prompt, which acceptFinger then
        // answers.
        assertNotNull(prompt(settings));
        acceptFinger(settings);
        assertEquals("Finger Protect turned on successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(fingerOn());
        // Turning the finger lock on leaves the PIN flag false.
        assertFalse(sp().getBoolean(SetPin.setPinExtra, true));
        assertTrue(((Switch) settings.findViewById(R.id.switch_fingersensor)).isChecked());

        settings.findViewById(R.id.ll_fingerprotect).performClick();
        // Turning the finger lock off also needs an accepted finger.
        acceptFinger(settings);
        assertEquals("Finger Protect turned off successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(fingerOn());
        assertFalse(((Switch) settings.findViewById(R.id.switch_fingersensor)).isChecked());
    }

    @Test
    public void switchingBetweenPinAndFingerAsksForTheOtherFirst() {
        enrolFinger(app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_pinprotect).performClick();
        enterPin(settings, 28, "1234");

        // PIN -> finger: the PIN is confirmed (21), then the finger
        settings.findViewById(R.id.ll_fingerprotect).performClick();
        enterPin(settings, 21, "1234");
        acceptFinger(settings);
        assertTrue(fingerOn());
        // Once the finger lock is on, the PIN flag is false.
        assertFalse(sp().getBoolean(SetPin.setPinExtra, true));

        // finger -> PIN: the finger first, then a new PIN (11)
        settings.findViewById(R.id.ll_pinprotect).performClick();
        acceptFinger(settings);
        enterPin(settings, 11, "4321");
        assertTrue(sp().getBoolean(SetPin.setPinExtra, false));
        assertTrue(((Switch) settings.findViewById(R.id.switch_pinlock)).isChecked());
    }

    /** The app lock at the next home start asks for the PIN; entering it leaves the PIN lock on. */
    void unlockAtHomeKeepsThePin() {
        // With isFirstRun set, HomeActivity runs its app lock when it starts, as
        // appLockAsksForThePinAndCancelClosesHome shows.
        AppConstants.isFirstRun = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Skips any other activities started for a result until the lock request, code 455, is
        // next.
        while (shadowOf(home).peekNextStartedActivityForResult().requestCode != 455) {
            shadowOf(home).getNextStartedActivityForResult();
        }
        enterPin(home, 455, "1234");
        assertTrue(sp().getBoolean(SetPin.setPinExtra, false));
        // The show_scanner_popup flag is still true, as setting the PIN wrote it.
        assertTrue(fingerOn());
    }

    @Test
    public void pinSetAfterFingerWasTurnedOnAndOffStaysOnAtUnlock() {
        activate("alice");
        enrolFinger(app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The finger lock is turned on and then off before the PIN is set; that sequence is what
        // this test covers.
        settings.findViewById(R.id.ll_fingerprotect).performClick();
        acceptFinger(settings);
        settings.findViewById(R.id.ll_fingerprotect).performClick();
        acceptFinger(settings);
        settings.findViewById(R.id.ll_pinprotect).performClick();
        enterPin(settings, 28, "1234");
        unlockAtHomeKeepsThePin();
    }

    /** Flips a lock switch of the home screen's Security Mode dialog. */
    static void toggleAtHome(HomeActivity home, int switchId) {
        home.findViewById(R.id.tv_security).performClick();
        // The switch is looked up in the dialog opened by the security link; setChecked fires its
        // change listener just as a tap would.
        Switch lock = ShadowDialog.getLatestDialog().findViewById(switchId);
        lock.setChecked(!lock.isChecked());
    }

    @Test
    public void pinSetAfterFingerWasTurnedOnAndOffAtHomeStaysOnAtUnlock() {
        activate("alice");
        enrolFinger(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        toggleAtHome(home, R.id.switch_biolock);
        acceptFinger(home);
        assertTrue(fingerOn());
        toggleAtHome(home, R.id.switch_biolock);
        acceptFinger(home);
        assertFalse(fingerOn());
        toggleAtHome(home, R.id.switch_pinlock);
        // Skips other requests started for a result until the PIN-setting request, code 28, is
        // next.
        while (shadowOf(home).peekNextStartedActivityForResult().requestCode != 28) {
            shadowOf(home).getNextStartedActivityForResult();
        }
        enterPin(home, 28, "1234");
        unlockAtHomeKeepsThePin();
    }

    @Test
    public void appLockAsksForThePinAndCancelClosesHome() {
        activate("alice");
        // Both lock flags are on before the home screen starts.
        sp().edit().putBoolean(SetPin.setPinExtra, true).putBoolean(app.getString(R.string.show_scanner_popup), true).commit();
        AppConstants.isFirstRun = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.IntentForResult lock = shadowOf(home).getNextStartedActivityForResult();
        while (lock.requestCode != 455) {
            lock = shadowOf(home).getNextStartedActivityForResult();
        }
        // The lock opens SetPin in verify mode, because setPinExtra is false.
        assertFalse(lock.intent.getBooleanExtra(SetPin.setPinExtra, true));
        // Cancelling the PIN screen finishes the home screen.
        shadowOf(home).receiveResult(lock.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(home.isFinishing());
    }
}
