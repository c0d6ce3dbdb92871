/*
 * Wraps 2048-bit RSA with PKCS#1 v1.5 padding and exchanges keys as Base64 strings without line
 * breaks. generateKeyPair produces the strings the other methods parse back: the public key in
 * X.509 form for encryptWithPublicKey, and the private key in PKCS#8 form for
 * decryptWithPrivateKey. base64Decode turns a transmitted ciphertext string back into the bytes
 * that decryptWithPrivateKey expects.
 */
package com.velvaza.utils.crypto;

import android.util.Base64;

import com.velvaza.utils.Logger;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaHelper {
    private static String TAG = "b";

    /**
     * Returns the public key at index 0 and the private key at index 1, both Base64. If RSA is
     * unavailable, index 0 holds "ERROR GENERATING" and index 1 stays null, so callers should
     * check index 0 before using either key.
     */
    public String[] generateKeyPair() {
        KeyPairGenerator kpg;
        String[] keyPair = new String[2];
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            KeyPair kp = kpg.genKeyPair();
            java.security.Key publicKey = kp.getPublic();
            java.security.Key privateKey = kp.getPrivate();
            byte[] bPub = publicKey.getEncoded();
            byte[] bPri = privateKey.getEncoded();
            Logger.log(TAG, "Keygen", "PriKey generated");
            String pri = Base64.encodeToString(bPri, Base64.NO_WRAP);
            keyPair[0] = Base64.encodeToString(bPub, Base64.NO_WRAP);
            keyPair[1] = pri;
            return keyPair;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        keyPair[0] = "ERROR GENERATING";
        return keyPair;
    }

    /**
     * prikey must be the Base64 PKCS#8 text from generateKeyPair. A malformed key raises
     * InvalidKeySpecException, and ciphertext made with a different public key usually fails in
     * doFinal with BadPaddingException.
     */
    public String decryptWithPrivateKey(byte[] bytes, String prikey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        byte[] privateKeyBytes = Base64.decode(prikey, Base64.NO_WRAP);
        KeyFactory privatekeyFactory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        PrivateKey privateKey = privatekeyFactory.generatePrivate(privateKeySpec);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] data = cipher.doFinal(bytes);
        return new String(data);
    }

    public byte[] encryptWithPublicKey(String value, String pubkey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
        // Using Base64 decoder to get byte from String
        byte[] pubKey = Base64.decode(pubkey, Base64.NO_WRAP);
        KeyFactory publickeyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(pubKey);
        PublicKey publickey = publickeyFactory.generatePublic(publicKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publickey);
        // PKCS#1 padding uses 11 bytes of each block, so a 2048-bit key allows at most 256 − 11 =
        // 245 input bytes. Longer text makes doFinal throw IllegalBlockSizeException.
        byte[] data = cipher.doFinal(value.getBytes());
        return data;
    }

    public byte[] base64Decode(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }
}
