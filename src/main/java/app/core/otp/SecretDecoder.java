package app.core.otp;

import android.content.Context;

import app.totp.TotpGenerator;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Reads the secret of an otpauth:// URI, which is Base32 text (RFC 4648).
 */
public class SecretDecoder {

    public enum OtpType {
        TOTP("totp"), HOTP("hotp");

        public final String value;

        OtpType(String value) {
            this.value = value;
        }
    }

    public static final Integer DEFAULT_COUNTER = 0;

    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public SecretDecoder(Context context) {
    }

    /**
     * Base32 to bytes. Case, spaces, hyphens and trailing '=' padding are ignored; null for any
     * other character outside the alphabet.
     */
    public static byte[] decodeSecret(String secret) {
        String text = secret.replaceAll("[\\s-]", "").replaceAll("=+$", "").toUpperCase(Locale.ENGLISH);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = BASE32_ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                return null;
            }
            // Each character gives 5 bits; a byte is written whenever 8 are collected.
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                out.write(buffer >> (bits - 8));
                bits -= 8;
                buffer &= (1 << bits) - 1;
            }
        }
        return out.toByteArray();
    }

    public static TotpGenerator.TotpKey decode(String base32) {
        return new TotpGenerator.TotpKey(decodeSecret(base32));
    }
}
