package com.velvaza.utils;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpGenerator {

    /**
     * POWERS_OF_TEN[n] is 10^n for n from 0 to 8. An nbDigits above 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] POWERS_OF_TEN= { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };
    /**
     * Entry d is the digit sum of 2*d. For example, 7 doubles to 14, and 1+4 gives 5.
     */
    private static final int[] DOUBLE_DIGIT_CHECKSUM_MAP= { 0, 2, 4, 6, 8,1, 3, 5, 7, 9 };
    private File propertiesFile = new File(".et-otp.properties");

    /**
     * Computes the checksum digit for the specified value
     * and number of digits.
     */
    public static int computeChecksumDigit(long value,int nbDigits) {
        // Digits are read from the lowest upward, doubling every other one starting with the
        // first. For value 12 and nbDigits 2: digit 2 becomes 4, digit 1 stays 1, the sum is 5,
        // and 10-5 returns 5.
        long n = value;
        int k = nbDigits;
        int sum = 0;
        boolean doubleThis = true;
        while ( k-- > 0 )
        {
            int digit = (int) ( n % 10 );
            n = n / 10;
            if ( doubleThis ) {
                digit = DOUBLE_DIGIT_CHECKSUM_MAP[digit];
            }
            doubleThis = !doubleThis;
            sum += digit;
        }
        int moreThanTenSubtractedSum = sum % 10;
        // A sum that is a multiple of ten yields 0 rather than 10, so the result is always a
        // single digit.
        if ( moreThanTenSubtractedSum > 0 ) {
            moreThanTenSubtractedSum =
                    10 - moreThanTenSubtractedSum;
        }
        return moreThanTenSubtractedSum;
    }
    /**
     * Computes a password for the specified moving factor, based
     * on the specified key, number of digits and checksum digit. It is
     * the caller's responsibility to produce a key of the right size.
     */
    public static String generateOtp(byte[] key,long movingFactor,int nbDigits,boolean appendChecksum,int offsetIn) throws NoSuchAlgorithmException, InvalidKeyException {
        int otplen = nbDigits;
        if ( appendChecksum ) {
            otplen++;
        }
        // Retrieve the HMAC-SHA-1 of the moving factor bytes
        byte[] msg = new byte[8];
        long mf = movingFactor;
        // Writes the factor big-endian into eight bytes, so 1 becomes 00 00 00 00 00 00 00 01.
        for (int i = 7; i >= 0; i--) {
            msg[i] = (byte) (mf & 0xff);
            mf >>= 8;
        }
        byte[] hash = hmacSha1(key, msg);
        // Figure out the offset for truncation of the hmac result.
        int offset = hash[hash.length-1] & 0xf;
        // The caller's offset is used only within 0..hash.length-5, which is 0..15 for SHA-1.
        // Negative values keep the dynamic offset taken from the last byte.
        if ( offsetIn >= 0 && offsetIn < hash.length-4 ) {
            offset = offsetIn;
        }
        // With offset bytes truncated, calculate the current
        // 31-bit integer in big-endian order, modulo by the
        // proper power of 10. This is the checksum-less password.
        int tmpOtp  = (
                ((hash[offset  ] & 0x7f) << 24) |
                        ((hash[offset+1] & 0xff) << 16) |
                        ((hash[offset+2] & 0xff) << 8)  |
                        ((hash[offset+3] & 0xff) )
        )  % POWERS_OF_TEN[nbDigits];
        // The checksum is computed over the already truncated value and appended as the last
        // digit, which makes the result nbDigits+1 long.
        if ( appendChecksum ) {
            // And add in the checksum digit if so required
            tmpOtp = (tmpOtp * 10) +
                    computeChecksumDigit( tmpOtp, nbDigits );
        }
        // Prepend zeroes as necessary, one zero at a time.
        StringBuffer strbuf = new StringBuffer(
                Integer.toString( tmpOtp ) );
        // Pads with leading zeros to otplen, so 42 with six digits becomes "000042".
        while ( strbuf.length() < otplen ) {
            strbuf.insert( 0, '0' );
        }
        return strbuf.toString();
    }
    /**
     * Computes the HMAC-SHA-1 of the given text with the given key.
     */
    public static byte[] hmacSha1(byte[] keyBytes,byte[] text) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac hmac;
        try {
            // The second name is tried only if the first is missing. If neither exists, the
            // exception propagates to the caller.
            hmac = Mac.getInstance("HmacSHA1");
        } catch (NoSuchAlgorithmException nsae) {
            hmac = Mac.getInstance("HMAC-SHA-1");
        }
        // SecretKeySpec throws IllegalArgumentException for a null or empty key, and that
        // exception is not among the declared ones.
        SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
        hmac.init(macKey);
        return hmac.doFinal(text);
    }
}
