package com.velvaza.utils.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public class RandomStrings {

    /**
     * secure random implementations that are tried in order
     */
    private static String[] PROVIDERS = {System.getProperty("boticelli.securerandom"), "SHA1PRNG", "INNEFUSecureRandom"};

    private RandomStrings() {
    }

    /**
     * generates a string of the given length constructed out of all given characters
     *
     * @param len   length of the random string
     * @param chars only characters allowed in the string
     * @return random string of length "len".
     */
    public static String randomChars(int len, char[] chars) {

        SecureRandom random = createSecureRandom();

        if (chars == null) {
            chars = "1234567890abcdefghijklmn".toCharArray();
        }

        StringBuffer res = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            res.append(chars[random.nextInt(chars.length)]);
        }

        return res.toString();
    }

    /**
     * generates a string of the given length constructed out of all given characters.
     *
     * @param len   length of the random string
     * @param chars only characters allowed in the string; digits and lowercase letters if null.
     * @return random string of length "len"
     */
    public static String randomAlphanumeric(int len, char[] chars) {

        SecureRandom random = createSecureRandom();

        if (chars == null) {
            chars = "1234567890abcdefghijklmnopqrstuvwxyz".toCharArray();
        }

        StringBuffer res = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            res.append(chars[random.nextInt(chars.length)]);
        }

        return res.toString();
    }

    /**
     * initialize a secure random number generator by iterating over the PROVIDER array,
     * skipping missing entries. returns null if no implementation is available.
     */
    private static SecureRandom createSecureRandom() {
        SecureRandom sr = null;
        try {

            for (int i = 0; i < PROVIDERS.length; i++) {
                try {
                    if (PROVIDERS[i] != null) {
                        sr = SecureRandom.getInstance(PROVIDERS[i]);
                    } else {
                        continue;
                    }
                } catch (NoSuchAlgorithmException e2) {
                    continue;
                }
                break;
            }

            if (sr == null) {
                throw new IllegalStateException("no secure random algorithm found. (tried " + Arrays.asList(PROVIDERS) + ")");
            }
            return sr;
        } catch (Exception e) {
            return sr;
        }
    }

    /**
     * generates a string of digits and the lowercase letters a to n.
     *
     * @param length number of characters
     * @return a valid random string
     */
    public static String randomDigitsAndLetters(int length) {
        return randomChars(length, null);
    }

    public static void printSamples(String[] args) {
        final int digitsAndLetters = 16;
        String randomChars = RandomStrings.randomDigitsAndLetters(digitsAndLetters);
        String randomChars1 = RandomStrings.randomChars(digitsAndLetters, null);

        System.out.println("Output===" + randomChars);
        System.out.println("Output1===" + randomChars1);
    }
}
