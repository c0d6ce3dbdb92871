package app.core.otp;

import android.content.Context;

import app.database.AuthPushDbHelper;
import app.model.AppSettings;
import app.totp.TotpGenerator;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Reads the secret of an otpauth:// URI, which is Base32 text (RFC 4648), and looks up what an
 * account already stored under a label holds.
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

    private final Context context;

    public SecretDecoder(Context context) {
        this.context = context;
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

    /**
     * The stored account whose userXml is the label, or null.
     */
    private AppSettings findAccount(String name) {
        for (AppSettings account : AuthPushDbHelper.getInstance(context).getAllCredentials()) {
            if (name.equals(account.getUserXml())) {
                return account;
            }
        }
        return null;
    }

    public String getStoredSecret(String name) {
        AppSettings account = findAccount(name);
        return account == null ? null : account.getSeed();
    }

    /**
     * No counter is stored for an account, so a stored one reads as DEFAULT_COUNTER.
     */
    public int getStoredCounter(String name) {
        return DEFAULT_COUNTER;
    }

    /**
     * The type is kept in the licenseId text as "... value = totp" or "... value = hotp".
     */
    public OtpType getStoredType(String name) {
        AppSettings account = findAccount(name);
        if (account != null && account.getLicenseId() != null) {
            for (OtpType type : OtpType.values()) {
                if (account.getLicenseId().endsWith("value = " + type.value)) {
                    return type;
                }
            }
        }
        return null;
    }
}
