/*
 * Checks two HOTP implementations, OtpGenerator on the raw secret and TotpGenerator on the decoded
 * Base32 seed, against the same expected codes for counts 0 to 9.
 */
package com.velvaza.utils;

import static org.junit.Assert.assertEquals;

import app.core.otp.SecretDecoder;
import app.totp.TotpGenerator;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OtpGeneratorTest {
    /** RFC 4226 Appendix D: secret "12345678901234567890", counts 0 to 9. */
    private static final String[] HOTP = {"755224", "287082", "359152", "969429", "338314",
            "254676", "287922", "162583", "399871", "520489"};

    @Test
    public void matchesRfc4226Values() throws Exception {
        byte[] secret = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        // the same secret as a Base32 seed, the way accounts store it
        TotpGenerator totp = new TotpGenerator(SecretDecoder.decode("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"), 6);
        for (int count = 0; count < HOTP.length; count++) {
            assertEquals(HOTP[count], OtpGenerator.generateOtp(secret, count, 6, false, -1));
            // generate takes the counter directly, so the same count list applies to both
            // generators.
            assertEquals(HOTP[count], totp.generate(count));
        }
    }
}
