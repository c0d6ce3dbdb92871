/*
 * Shows a dialog that authenticates by fingerprint or falls back to a password field. The
 * AuthState field decides which container updateViews shows and whether onResume starts the
 * FingerprintController. Results go through the hosting activity's AccountActionListener to its
 * fingerprint helper's onAuthResult: true with the crypto object after a scan, or false with none
 * after a password. setState and setCryptoObject must be called before the dialog appears, because
 * onCreateView and onResume read both.
 */
package com.velvaza.utils.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.activity.HomeActivity;
import app.core.listener.AccountActionListener;
import com.gov.in.R;

public class FingerprintDialog extends DialogFragment implements TextView.OnEditorActionListener, FingerprintController.AuthCallback {

    private Activity activity;
    private Button cancelButton;

    private ImageView switchButton;

    AccountActionListener listener;
    private View fingerprintContainer;

    private View backupContainer;
    private EditText passwordField;

    private FingerprintController fingerprintHelper;
    private SharedPreferences preferences;

    private CheckBox useFingerprintCheck;
    private TextView passwordDescription;
    private TextView newFingerprintDescription;
    private FingerprintManager.CryptoObject cryptoObject;
    private InputMethodManager inputMethodManager;
    private AuthState state;
    /**
     * Kept in a field so that switchToPassword posts the same Runnable each time to show the
     * keyboard.
     */
    private Runnable showKeyboardTask;


    private boolean isNotEmpty(String text) {
        return text.length() > 0;
    }

    public FingerprintDialog() {
        state = AuthState.FINGERPRINT;
        showKeyboardTask = new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(passwordField, 0);
            }
        };
    }

    /**
     * The scan is stopped through stopListening so that the cancellation error is ignored and does
     * not close the dialog through onErrorDismiss.
     */
    private void switchToPassword() {
        state = AuthState.PASSWORD;
        updateViews();
        passwordField.requestFocus();
        // Show the keyboard.
        passwordField.postDelayed(showKeyboardTask, 500);

        // Fingerprint is not used anymore. Stop listening for it.
        fingerprintHelper.stopListening();
    }

    private void updateViews() {
        switch (state) {
            case FINGERPRINT:
                fingerprintContainer.setVisibility(View.VISIBLE);
                backupContainer.setVisibility(View.GONE);

                break;
            // No break follows, so this case falls into PASSWORD. The fingerprint container ends
            // up hidden and the backup container shown, with the new-fingerprint description and
            // checkbox in place of the plain password description.
            case NEW_FINGERPRINT_ENROLLED:
                fingerprintContainer.setVisibility(View.VISIBLE);
                backupContainer.setVisibility(View.GONE);

            case PASSWORD:
                fingerprintContainer.setVisibility(View.GONE);
                backupContainer.setVisibility(View.VISIBLE);
                if (state == AuthState.NEW_FINGERPRINT_ENROLLED) {
                    passwordDescription.setVisibility(View.GONE);
                    newFingerprintDescription.setVisibility(View.VISIBLE);
                    useFingerprintCheck.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Only an empty field stops submission; any other text clears the field, reports
     * onAuthResult(false, null) and closes the dialog. In NEW_FINGERPRINT_ENROLLED, the checkbox
     * choice is saved first, and if it is checked a key named "default_key" is created through the
     * listener's helper.
     */
    private void submitPassword() {

        if (!isNotEmpty(passwordField.getText().toString())) {
            return;
        }
        if (state == AuthState.NEW_FINGERPRINT_ENROLLED) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.use_fingerprint_to_authenticate_key),
                    useFingerprintCheck.isChecked());
            editor.apply();

            if (useFingerprintCheck.isChecked()) {
                if (listener != null) {
                    listener.getActionHandler().getFingerprintHelper().createKey("default_key", true, listener.getActionHandler().getFingerprintHelper().getKeyStore(), listener.getActionHandler().getFingerprintHelper().getKeyGenerator());
                }
                state = AuthState.FINGERPRINT;
            }

        }
        passwordField.setText("");
        if (listener != null) {
            listener.getActionHandler().getFingerprintHelper().onAuthResult(false, null);
        }
        dismiss();
    }

    @Override
    public void onErrorDismiss() {
        dismiss();
    }

    /**
     * Forwards the object given to setCryptoObject, which stays null if that setter was never
     * called.
     */
    @Override
    public void onAuthSucceeded() {
        if (listener != null) {
            listener.getActionHandler().getFingerprintHelper().onAuthResult(true, cryptoObject);
        }
        dismiss();
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public enum AuthState {
        FINGERPRINT,

        NEW_FINGERPRINT_ENROLLED,
        // If the user has tapped on the "Use password" button and the fragment is currently showing the
        // password UI
        PASSWORD
    }

    public void setState(AuthState state) {
        this.state = state;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The listener is set only when the activity implements AccountActionListener. Otherwise
        // it stays null and results go unreported, though the dialog still closes.
        try {
            if (activity instanceof AccountActionListener) {
                listener = (AccountActionListener) activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMethodManager = this.activity.getSystemService(InputMethodManager.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do not create a new Fragment when the Activity is re-created such as orientation changes.
        setRetainInstance(true);
        // With cancelling disabled, back presses and outside taps leave the dialog open. It closes
        // only through the cancel button, a password submit or an authentication result.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read and cleared together. If it was set, the dialog just closes;
                // otherwise System.exit(0) ends the whole process.
                boolean pendingVal = HomeActivity.fingerProtectPending;
                HomeActivity.fingerProtectPending = false;
                if (pendingVal)
                    dismiss();
                else
                    System.exit(0);
            }
        });

        switchButton = (ImageView) v.findViewById(R.id.second_dialog_button);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button opens the password view while scanning and submits the password
                // in every other state.
                if (state == AuthState.FINGERPRINT) {
                    switchToPassword();
                } else {
                    submitPassword();
                }
            }
        });
        fingerprintContainer = v.findViewById(R.id.fingerprint_container);
        backupContainer = v.findViewById(R.id.backup_container);
        passwordField = (EditText) v.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this);


        passwordDescription = (TextView) v.findViewById(R.id.password_description);
        useFingerprintCheck = (CheckBox) v.findViewById(R.id.use_fingerprint_in_future_check);
        newFingerprintDescription = (TextView) v.findViewById(R.id.new_fingerprint_enrolled_description);

        // Built here because the controller needs the inflated icon and status views. onPause and
        // onResume rely on it having been created.
        fingerprintHelper = new FingerprintController(activity.getSystemService(FingerprintManager.class),
                (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.des), this);
        updateViews();

        // The toast appears whenever isFingerprintAvailable is false, which covers both missing
        // hardware and no enrolled fingerprints.
        if (!fingerprintHelper.isFingerprintAvailable()) {
            Toast.makeText(getActivity(), "Sorry you have exceeded maximum limit", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the GO action submits; returning true marks that action as consumed.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitPassword();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintHelper.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scan restarts only in FINGERPRINT state, so a dialog left on the password view stays
        // silent after resuming, while onPause always stops it.
        if (state == AuthState.FINGERPRINT) {
            fingerprintHelper.startListening(cryptoObject);
        }
    }
}
