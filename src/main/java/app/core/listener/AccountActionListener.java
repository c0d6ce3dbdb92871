package app.core.listener;

import com.velvaza.utils.fingerprint.FingerprintLauncher;

/**
 * Implemented by screens that ask for the fingerprint: they hand out their launcher and are told
 * when the fingerprint was accepted.
 */
public interface AccountActionListener {
    FingerprintLauncher getActionHandler();

    void onAccountAction(byte[] iv);
}
