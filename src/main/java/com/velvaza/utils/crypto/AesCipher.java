/*
 * Provides AES encryption and decryption of strings, along with hex digests and random hex tokens.
 * Each instance holds one AES/CBC/PKCS5Padding Cipher and two reusable byte buffers. encrypt and
 * decrypt both go through crypt, which rebuilds the key and IV in those buffers on every call and
 * then re-initialises the shared cipher. Because every call overwrites that shared state, one
 * instance should handle only one call at a time.
 */
package com.velvaza.utils.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * The UTF-8 bytes of this value fill the 16-byte IV in crypt, so text encrypted with a key
     * decrypts only while this value stays the same.
     */
    private final String defaultKey = "0f5d6acb7a163c5c";
    Cipher cipher;
    byte[] keyBytes;
    byte[] ivBytes;

    public AesCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // At 32 bytes, every key has the AES-256 size, however long the caller's key string is.
        keyBytes = new byte[32];
        ivBytes = new byte[16];
    }

    /**
     * Hex-encodes the SHA-256 of the UTF-8 input, which gives 64 characters, and cuts the result
     * to maximumLength. For example, 10 returns the first 10 characters, and 64 or more returns
     * all 64. A negative length makes substring throw.
     */
    public static String sha256Prefix(String str, int maximumLength) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(str.getBytes("UTF-8"));
        byte[] digest = md.digest();

        StringBuffer sb = new StringBuffer();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        String result = null;
        if (maximumLength > sb.toString().length()) {
            result = sb.toString();
        } else {
            result = sb.toString().substring(0, maximumLength);
        }
        return result;
    }


    /**
     * Uses the same lowercase hex encoding as sha256Prefix but without truncation, so the result
     * is always 128 characters for the 64-byte digest.
     */
    public static String sha512Hex(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(str.getBytes("UTF-8"));
        byte[] digest = md.digest();

        StringBuffer sb = new StringBuffer();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Key bytes beyond 32 are dropped and shorter keys are padded with zeros, so "abc" yields 3
     * key bytes followed by 29 zeros. ENCRYPT returns Base64 ciphertext and DECRYPT returns
     * decoded text.
     */
    private String crypt(String input, String key, Mode typeOfAction) throws UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        String encryptData = "";

        int keyLength = (key.getBytes("UTF-8")).length;
        if (keyLength > keyBytes.length) {
            keyLength = keyBytes.length;
        }

        int ivLength = (defaultKey.getBytes("UTF-8")).length;
        if (ivLength > ivBytes.length) {
            ivLength = ivBytes.length;
        }
        // Clearing must come first because the buffer is reused: without it, a short key following
        // a longer one would keep the earlier key's trailing bytes.
        Arrays.fill(keyBytes, (byte) 0);
        System.arraycopy(key.getBytes("UTF-8"), 0, keyBytes, 0, keyLength);
        System.arraycopy(defaultKey.getBytes("UTF-8"), 0, ivBytes, 0, ivLength);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        if (typeOfAction.equals(Mode.ENCRYPT)) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encryptedData = cipher.doFinal(input.getBytes("UTF-8"));
            String encryptedString = Base64.encodeToString(encryptedData, Base64.DEFAULT);
            encryptData = encryptedString;
        }
        if (typeOfAction.equals(Mode.DECRYPT)) {
            // A wrong key usually surfaces from doFinal as BadPaddingException, because the
            // padding check on the decrypted last block fails.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decodedValue = Base64.decode(input.getBytes(), Base64.DEFAULT);
            byte[] decryptedVal = cipher.doFinal(decodedValue);
            String decryptedValue = new String(decryptedVal);
            encryptData = decryptedValue;
        }
        return encryptData;
    }

    public String decrypt(String encryptedStr, String key) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return crypt(encryptedStr, key, Mode.DECRYPT);
    }

    public String encrypt(String plainStr, String key) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return crypt(plainStr, key, Mode.ENCRYPT);
    }

    /**
     * Always draws 16 random bytes, so the result is at most 32 hex characters. For example, 8
     * returns 8 characters, and anything above 32 returns all 32.
     */
    public static String randomHex(int maximumLength) {
        SecureRandom secureRandom = new SecureRandom();
        byte[] mBytes = new byte[16];
        secureRandom.nextBytes(mBytes);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", mBytes[i] & 0xFF));
        }
        String buf = null;
        if (maximumLength > sb.toString().length()) {
            buf = sb.toString();
        } else {
            buf = sb.toString().substring(0, maximumLength);
        }
        return buf;
    }


    /**
     * Any exception is printed to the console rather than thrown to the caller.
     */
    public static void printSampleHash(String[] args) {
        String str;
        try {
            str = AesCipher.sha512Hex("OXpuenZ2anIxd2k5aTl2bg==");
            System.out.println(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private enum Mode {
        ENCRYPT, DECRYPT
    }
}
