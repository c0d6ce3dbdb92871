/*
 * Tests the SetPin screen in the two modes chosen by the setPinExtra boolean: setting a new PIN
 * with a confirmation, and verifying an entered PIN against the stored one. Typing into a PIN
 * field is enough to trigger the screen's checks, with no submit press. Results are kept in the
 * "sp" preferences, where the passkey is stored as AesCipher.sha256Prefix of the PIN. The last
 * test shows that wrong attempts are counted across separate screen instances and that the lock
 * lifts once pinLockMillis has passed.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.gov.in.R;
import com.velvaza.utils.crypto.AesCipher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

public class SetPinTest extends AppTest {

    /**
     * true opens the screen in set-and-confirm mode; false opens it to verify against the stored
     * passkey.
     */
    static SetPin start(Context ctx, boolean setPin) {
        return Robolectric.buildActivity(SetPin.class, new Intent(ctx, SetPin.class).putExtra(SetPin.setPinExtra, setPin)).setup().get();
    }

    /**
     * setText alone triggers the screen's handling; the tests assert the outcome straight after,
     * with no click.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void setsPinAfterMatchingConfirmation() throws Exception {
        SetPin pin = start(app, true);
        type(pin, R.id.pinView_set, "1234");
        // The confirmation row appears as soon as four digits are entered.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.ll_two).getVisibility());
        type(pin, R.id.pinView_cinfirm, "1235");
        assertEquals(View.VISIBLE, pin.findViewById(R.id.txt_not_match).getVisibility());
        // A mismatched confirmation shows the not-match text and keeps the screen open.
        assertFalse(pin.isFinishing());

        type(pin, R.id.pinView_cinfirm, "1234");
        // A matching confirmation finishes the screen with RESULT_OK.
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        SharedPreferences sp = app.getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Only the hash prefix of the PIN is stored, never the digits.
        assertEquals(AesCipher.sha256Prefix("1234", 32), sp.getString("passkey", null));
        assertTrue(sp.getBoolean("setPin", false));
        // Setting a PIN also sets the show_scanner_popup flag.
        assertTrue(sp.getBoolean(app.getString(R.string.show_scanner_popup), false));
    }

    @Test
    public void verifiesPinAndRejectsAWrongOne() throws Exception {
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("passkey", AesCipher.sha256Prefix("1234", 32)).commit();
        SetPin pin = start(app, false);
        type(pin, R.id.pinView_set, "0000");
        assertEquals(View.VISIBLE, pin.findViewById(R.id.txt_inccorect).getVisibility());
        // A wrong PIN clears the field, ready for the next try.
        assertEquals("", ((EditText) pin.findViewById(R.id.pinView_set)).getText().toString());
        assertFalse(pin.isFinishing());

        type(pin, R.id.pinView_set, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void wrongPinsCountAcrossScreensAndLockUntilTheWaitIsOver() throws Exception {
        SharedPreferences sp = app.getSharedPreferences("sp", Context.MODE_PRIVATE);
        sp.edit().putString("passkey", AesCipher.sha256Prefix("1234", 32)).commit();
        // Five wrong PINs, each on a new screen instance, so the failure count must be kept
        // outside the activity.
        for (int i = 0; i < 5; i++) {
            type(start(app, false), R.id.pinView_set, "0000");
        }
        SetPin pin = start(app, false);
        type(pin, R.id.pinView_set, "1234");
        // After those failures even the correct PIN is refused, and the try-limit toast is shown.
        assertFalse(pin.isFinishing());
        assertEquals("(KA-4056) exceeded try limit! please try after some time.", ShadowToast.getTextOfLatestToast());

        // Backdating the failure time by exactly pinLockMillis makes the lock expire, so the
        // correct PIN is accepted again.
        sp.edit().putLong(SetPin.pinFailedAtPrefKey, System.currentTimeMillis() - SetPin.pinLockMillis).commit();
        pin = start(app, false);
        type(pin, R.id.pinView_set, "1234");
        assertTrue(pin.isFinishing());
    }
}
