package standin;

import com.velvaza.utils.crypto.AesCipher;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Server side of the app's request envelope, for the stand-in server (standin.StandInServer):
 * S travels RSA/ECB/PKCS1-encrypted (Base64) as challenge / challengeResponse; the payload and
 * encrypted replies are Base64 AES/CBC/PKCS5 under K = the first 32 hex chars of SHA-256(S),
 * with key and IV bytes laid out as com.velvaza.utils.crypto.AesCipher lays them out. The IV is
 * AesCipher's own constant, read from the app class. Plain java.util.Base64 and javax.crypto,
 * so it runs outside Android too; tests may use it to build requests.
 */
public final class Envelope {
    private static byte[] iv;

    private Envelope() {
    }

    public static KeyPair newRsaKeyPair() throws GeneralSecurityException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        return kpg.generateKeyPair();
    }

    /** X.509 (public) or PKCS#8 (private) encoding of a key, Base64 without line breaks. */
    public static String encode(java.security.Key key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    public static PrivateKey privateKey(String pkcs8Base64) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decode(pkcs8Base64)));
    }

    public static PublicKey publicKey(String x509Base64) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(x509Base64)));
    }

    public static String rsaDecrypt(String base64, PrivateKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(decode(base64)), StandardCharsets.UTF_8);
    }

    public static String rsaEncrypt(String text, String x509Base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(x509Base64));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** K: the first 32 hex characters of SHA-256(s). */
    public static String sha256Prefix(String s) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
    }

    public static String sha512Hex(String s) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String aesEncrypt(String plain, String k) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, k).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String aesDecrypt(String base64, String k) throws GeneralSecurityException {
        return new String(aes(Cipher.DECRYPT_MODE, k).doFinal(decode(base64)), StandardCharsets.UTF_8);
    }

    /** As AesCipher: the key's UTF-8 bytes in a zeroed 32-byte array, the IV constant's in a 16-byte one. */
    private static Cipher aes(int mode, String k) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(k.getBytes(StandardCharsets.UTF_8), 32), "AES"),
                new IvParameterSpec(iv()));
        return cipher;
    }

    private static synchronized byte[] iv() throws GeneralSecurityException {
        if (iv == null) {
            try {
                Field field = AesCipher.class.getDeclaredField("defaultKey");
                field.setAccessible(true);
                iv = Arrays.copyOf(((String) field.get(new AesCipher())).getBytes(StandardCharsets.UTF_8), 16);
            } catch (ReflectiveOperationException e) {
                throw new GeneralSecurityException("AesCipher IV not readable", e);
            }
        }
        return iv;
    }

    /** Base64 as the app sends it: with or without line breaks. */
    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
