/*
 * Drives one fingerprint scan and reflects its progress in an icon and a status text.
 * startListening opens a scan with a fresh CancellationSignal and registers this object as the
 * system callback. Passing problems show an error and revert to the hint after a delay; fatal
 * errors and success notify the AuthCallback owner after a delay. stopListening marks its
 * cancellation as self-caused, so the error callback it triggers is ignored.
 */
package com.velvaza.utils.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.activity.HomeActivity;
import com.gov.in.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintController extends FingerprintManager.AuthenticationCallback {


    /**
     * How long an error stays on screen before the hint returns, and how long before a fatal error
     * is reported to the callback.
     */
    private static final long ERROR_RESET_DELAY_MS = 1600;
    private static final long SUCCESS_DELAY_MS = 1300;


    private final FingerprintManager fingerprintManager;
    private final ImageView iconView;
    private final TextView statusView;
    private final AuthCallback callback;
    private CancellationSignal cancellationSignal;
    /**
     * Set just before cancelling in stopListening and reset in startListening.
     * onAuthenticationError checks it to tell this object's own cancel from a real error.
     */
    private boolean selfCancelled;



    FingerprintController(FingerprintManager fingerprintManager,
                          ImageView icon, TextView errorTextView, AuthCallback callback) {
        this.fingerprintManager = fingerprintManager;
        this.iconView = icon;
        this.statusView = errorTextView;
        this.callback = callback;
    }

    private Runnable resetHintTask = new Runnable() {
        @Override
        public void run() {
            statusView.setTextColor(
                    statusView.getResources().getColor(R.color.hint_color, null));
            statusView.setText(
                    statusView.getResources().getString(R.string.fingerprint_hint));
            iconView.setImageResource(R.drawable.ic_fp_40px);
        }
    };


    /**
     * Removing any pending reset before posting restarts the 1600 ms timer. For example, two
     * errors 1000 ms apart keep the second one visible until 2600 ms after the first.
     */
    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.setText(error);
        statusView.setTextColor(
                statusView.getResources().getColor(R.color.warning_color, null));
        statusView.removeCallbacks(resetHintTask);
        statusView.postDelayed(resetHintTask, ERROR_RESET_DELAY_MS);
    }

    public boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();

    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // With no hardware or no enrolled fingerprint, the method returns silently and no callback
        // ever fires.
        if (!isFingerprintAvailable()) {
            return;
        }
        // A new signal is needed each time because a cancelled CancellationSignal stays cancelled.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        iconView.setImageResource(R.drawable.ic_fp_40px);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!selfCancelled) {
            showError(errString);
            iconView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onErrorDismiss();
                }
            }, ERROR_RESET_DELAY_MS);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        showError(iconView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Clears the shared flag that the dialog's cancel button reads. Removing the reset task
        // stops a pending error timer from overwriting the success display.
        HomeActivity.fingerProtectPending = false;
        statusView.removeCallbacks(resetHintTask);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusView.setTextColor(
                statusView.getResources().getColor(R.color.success_color, null));
        statusView.setText(
                statusView.getResources().getString(R.string.fingerprint_success));
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAuthSucceeded();
            }
        }, SUCCESS_DELAY_MS);
    }

    public interface AuthCallback {
        void onAuthSucceeded();

        void onErrorDismiss();
    }

}
