package com.velvaza.utils.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.EditText;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.SettingActivity;
import com.velvaza.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import testsupport.AppTest;

public class FingerprintAuthHelperTest extends AppTest {

    /** The device's "AndroidKeyStore" for the JVM: one key table; the AES generator files each key under its spec's alias. */
    public static final class DeviceKeys extends Provider {
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        public DeviceKeys() {
            super("AndroidKeyStore", "1", "test stand-in");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            String alias;
            protected void engineInit(SecureRandom r) { }
            protected void engineInit(int size, SecureRandom r) { }
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            protected SecretKey engineGenerateKey() {
                SecretKey key = new SecretKeySpec(new SecureRandom().generateSeed(16), "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static final class Store extends KeyStoreSpi {
            public Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
            public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
            public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public int engineSize() { return KEYS.size(); }
            public void engineDeleteEntry(String a) { KEYS.remove(a); }
            public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
            public void engineLoad(InputStream in, char[] p) { }
            public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
            public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
            public void engineStore(OutputStream o, char[] p) { throw new UnsupportedOperationException(); }
            public Certificate[] engineGetCertificateChain(String a) { return null; }
            public Certificate engineGetCertificate(String a) { return null; }
            public String engineGetCertificateAlias(Certificate c) { return null; }
            public Date engineGetCreationDate(String a) { return null; }
            public boolean engineIsCertificateEntry(String a) { return false; }
        }
    }

    static ShadowFingerprintManager sensor(Context ctx) {
        return Shadow.extract(ctx.getSystemService(FingerprintManager.class));
    }

    /** A sensor with one enrolled print, and the device key store. */
    public static void enrolFinger(Context ctx) {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeys());
        }
        sensor(ctx).setIsHardwareDetected(true);
        sensor(ctx).setDefaultFingerprints(1);
    }

    public static void forgetFinger() {
        Security.removeProvider("AndroidKeyStore");
        DeviceKeys.KEYS.clear();
    }

    /** The fingerprint dialog showing on the activity, or null. */
    public static DialogFragment prompt(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("fp");
        return d != null && d.isAdded() ? d : null;
    }

    /** The sensor accepts the finger; the dialog hands the result on after its success delay. */
    public static void acceptFinger(Context ctx) {
        shadowOf(Looper.getMainLooper()).idle();
        sensor(ctx).authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
    }

    @After
    public void dropKeys() {
        forgetFinger();
        SettingActivity.pendingAction = 0;
    }

    @Test
    public void appLockPromptsForTheFingerAndOpensOnAcceptance() {
        activate("alice");
        enrolFinger(app);
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putBoolean(app.getString(R.string.show_scanner_popup), true).commit();
        AppConstants.isFirstRun = true;
        SettingActivity.pendingAction = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(prompt(home));
        assertTrue(DeviceKeys.KEYS.containsKey("default_key"));
        // the loaded session asks again (on a device the newer prompt cancels the older one)
        waitFor(() -> home.getApiResponse() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_showotp).getVisibility());

        acceptFinger(home);
        assertEquals(View.GONE, home.findViewById(R.id.rl_showotp).getVisibility());
        assertFalse(AppConstants.isFirstRun);
    }

    @Test
    public void noPrintOnlyToastsAndThePasswordFallbackChangesNothing() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        new FingerprintAuthHelper(settings).authenticate();
        assertEquals(app.getString(R.string.fingerprint_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(prompt(settings));

        enrolFinger(app);
        settings.findViewById(R.id.ll_fingerprotect).performClick();
        DialogFragment prompt = prompt(settings);
        prompt.getDialog().findViewById(R.id.second_dialog_button).performClick();
        ((EditText) prompt.getDialog().findViewById(R.id.password)).setText("secret");
        prompt.getDialog().findViewById(R.id.second_dialog_button).performClick();
        assertNull(prompt(settings));
        assertFalse(app.getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean(app.getString(R.string.show_scanner_popup), false));
    }
}
