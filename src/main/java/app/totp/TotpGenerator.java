package app.totp;

import com.velvaza.utils.OtpGenerator;

import java.security.GeneralSecurityException;

/**
 * HMAC-SHA1 one-time codes (RFC 4226) for one key. The counter is the time step index for
 * time-based accounts.
 */
public class TotpGenerator {

    /**
     * The raw secret bytes, as decoded from Base32.
     */
    public static class TotpKey {
        final byte[] bytes;

        public TotpKey(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    private final TotpKey key;
    private final int digits;

    public TotpGenerator(TotpKey key, int digits) {
        this.key = key;
        this.digits = digits;
    }

    public String generate(long counter) throws GeneralSecurityException {
        return OtpGenerator.generateOtp(key.bytes, counter, digits, false, -1);
    }

    /**
     * The challenge bytes follow the 8-byte counter in the HMAC input; the result is truncated as in
     * generate(long), allowing more than 8 digits.
     */
    public String generate(long counter, byte[] challenge) throws GeneralSecurityException {
        byte[] message = new byte[8 + challenge.length];
        for (int i = 7; i >= 0; i--, counter >>= 8) {
            message[i] = (byte) (counter & 0xff);
        }
        System.arraycopy(challenge, 0, message, 8, challenge.length);
        byte[] hash = OtpGenerator.hmacSha1(key.bytes, message);
        int offset = hash[hash.length - 1] & 0xf;
        long code = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        StringBuilder result = new StringBuilder(Long.toString(code % (long) Math.pow(10, digits)));
        while (result.length() < digits) {
            result.insert(0, '0');
        }
        return result.toString();
    }
}
