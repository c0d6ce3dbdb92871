package com.velvaza.utils.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.widget.Toast;

import app.core.listener.AccountActionListener;
import com.gov.in.R;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Shows the fingerprint dialog for the activity it was made for, backed by an AES key in the
 * Android key store, and tells that activity when the fingerprint was accepted. The activity must
 * implement AccountActionListener.
 */
public class FingerprintAuthHelper {
    private static final String KEY_NAME = "default_key";

    private final Context context;

    public FingerprintAuthHelper(Context context) {
        this.context = context;
    }

    /**
     * Without sensor or enrolled prints only a toast is shown. A key invalidated by a newly
     * enrolled print opens the dialog on the password screen, where the key can be made again.
     */
    public void authenticate() {
        FingerprintManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.getSystemService(FingerprintManager.class) : null;
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            Toast.makeText(context, R.string.fingerprint_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        KeyStore keyStore = getKeyStore();
        FingerprintDialog dialog = new FingerprintDialog();
        try {
            if (!keyStore.containsAlias(KEY_NAME)) {
                createKey(KEY_NAME, true, keyStore, getKeyGenerator());
            }
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            try {
                cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null));
                dialog.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
            } catch (KeyPermanentlyInvalidatedException e) {
                dialog.setState(FingerprintDialog.AuthState.NEW_FINGERPRINT_ENROLLED);
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to prepare the fingerprint key", e);
        }
        dialog.show(((Activity) context).getFragmentManager(), "fp");
    }

    public KeyStore getKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get the key store", e);
        }
    }

    public KeyGenerator getKeyGenerator() {
        try {
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (Exception e) {
            throw new RuntimeException("Failed to get the key generator", e);
        }
    }

    /**
     * Makes (or replaces) the AES key that can be used only after a fingerprint was accepted.
     */
    public void createKey(String keyName, boolean invalidatedByEnrollment, KeyStore keyStore, KeyGenerator keyGenerator) {
        try {
            keyStore.load(null);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByEnrollment);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create the fingerprint key", e);
        }
    }

    /**
     * Only an accepted fingerprint reaches the activity, with the cipher's IV (empty when there is
     * none). The password fallback passes false and nothing more happens.
     */
    public void onAuthResult(boolean withFingerprint, FingerprintManager.CryptoObject cryptoObject) {
        if (withFingerprint) {
            byte[] iv = cryptoObject != null && cryptoObject.getCipher() != null
                    && cryptoObject.getCipher().getIV() != null ? cryptoObject.getCipher().getIV() : new byte[0];
            ((AccountActionListener) context).onAccountAction(iv);
        }
    }
}
