/*
 * Checks that AppUtilityHelper's OTP follows the server clock. With a stored offset, it must equal
 * OtpGenerator's code for the shifted time, plus the seconds left in the period. An undecodable
 * seed gives three empty strings.
 */
package com.velvaza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import testsupport.AppTest;

public class AppUtilityHelperTest extends AppTest {
    private static final String SEED = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"; // Base32 of "12345678901234567890"

    @Test
    public void otpFollowsServerClockByStoredOffset() throws Exception {
        // the local clock runs 45 s ahead of the server: one and a half 30 s periods
        AppUtilityHelper.saveOffset(app, 45);
        String[] otp;
        long before, after;
        // Repeats until both clock reads fall in the same second, so the expected counter and
        // seconds-left match what generateOtp used.
        do {
            before = System.currentTimeMillis() / 1000 - 45;
            otp = AppUtilityHelper.generateOtp(app, SEED, "30");
            after = System.currentTimeMillis() / 1000 - 45;
        } while (before != after);
        // Seconds left in the 30 s period. If before % 30 is 29, left is 1 and the unit is "sec";
        // any larger value takes "secs".
        long left = 30 - before % 30;
        assertArrayEquals(new String[]{OtpGenerator.generateOtp("12345678901234567890".getBytes(StandardCharsets.US_ASCII),
                before / 30, 6, false, -1), "" + left, left <= 1 ? "sec" : "secs"}, otp);
        // saveOffset takes seconds, while getGoogleOffset returns milliseconds: 45 becomes 45000.
        assertEquals(45000, AppUtilityHelper.getGoogleOffset(app));
    }

    @Test
    public void badSeedGivesEmptyCode() {
        assertArrayEquals(new String[]{"", "", ""}, AppUtilityHelper.generateOtp(app, "not base32!", "30"));
    }
}
