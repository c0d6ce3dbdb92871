/*
 * Runs a four-character passcode screen in two modes, chosen by the boolean setPin intent extra.
 * In set mode the code is entered twice and the AesCipher.sha256Prefix value of it is stored. In
 * verify mode one entry goes through the same call and is compared with the stored value. Text
 * watchers drive the flow: at four characters they move set mode to its confirm step, or fire the
 * submit button's click. onClick then stores or checks the entry and finishes with a result. Wrong
 * verify entries are counted in the "sp" preferences, so the limit spans separate launches of the
 * screen.
 */
package com.velvaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.crypto.AesCipher;
import com.chaos.view.PinView;
import com.gov.in.R;

public class SetPin extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_PIN_RESET = 145;
    public static final int REQUEST_CODE_PIN_UNLOCK = 111;
    public static final int REQUEST_CODE_PIN_CHANGE = 454;
    public static final int REQUEST_CODE_PIN_VERIFY = 455;
    public static final int REQUEST_CODE_PIN_ALT = 75;
    EditText setPinDigit1, setPinDigit2, setPinDigit3, setPinDigit4;
    EditText confirmPinDigit1, confirmPinDigit2, confirmPinDigit3, confirmPinDigit4;
    /**
     * Wrong verify entries allowed before the lock. With 5, the fifth failure stores a count of 5.
     * The next press computes 6, which is over the limit, so it is refused while the lock time
     * runs.
     */
    public static int maxPinAttempts = 5;
    // how long the verify screen stays locked once maxPinAttempts wrong PINs were entered
    public static long pinLockMillis = 5 * 60 * 1000;

    TextView instructionText, reenterText;
    LinearLayout setPinLayout, confirmPinLayout;
    TextView headingText;
    private PinView setPinView;
    private PinView confirmPinView;
    private Animation shakeAnimation;

    /**
     * Serves both as the intent extra that picks the mode and as the MyApplication boolean
     * preference key meaning a PIN is stored. updateHeader reads that preference to choose its
     * heading.
     */
    public static String setPinExtra="setPin";
    /**
     * Preference key for the transformed PIN. Set mode writes it and verify mode reads it for the
     * comparison.
     */
    public static String passkeyPrefKey="passkey";
    /**
     * Count of consecutive wrong verify entries, kept in the "sp" preferences and removed on a
     * correct entry.
     */
    public static String pinAttemptsPrefKey="pinAttempts";
    /**
     * Time in milliseconds of the latest wrong entry; the lock window in onClick is measured from
     * it.
     */
    public static String pinFailedAtPrefKey="pinFailedAt";
    /**
     * True for set mode. It stays false until an intent with the setPin extra sets it, and it
     * keeps its value through onNewIntent when the new intent has no such extra.
     */
    boolean isSettingPin = false;
    /**
     * Working copy only; onClick rebuilds it from the stored count on each verify press.
     */
    int failedAttempts = 0;
    private TextView incorrectText;
    private TextView notMatchText;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_pinview);

        instructionText = findViewById(R.id.tv_one);
        reenterText = findViewById(R.id.tv_two);
        setPinLayout = findViewById(R.id.ll_one);
        confirmPinLayout = findViewById(R.id.ll_two);
        headingText = findViewById(R.id.txt_head_text);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        setPinView = findViewById(R.id.pinView_set);
        setPinView.requestFocus();
        confirmPinView = findViewById(R.id.pinView_cinfirm);
        incorrectText = findViewById(R.id.txt_inccorect);
        notMatchText = findViewById(R.id.txt_not_match);

        // Four characters is a full PIN. In set mode it moves the screen to the confirm step; in
        // verify mode it submits at once. Clearing the view after a wrong entry gives length 0,
        // which triggers neither.
        setPinView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isSettingPin) {
                if (s.length() ==4) {
                    // switch to the confirm step
                    setPinLayout.setVisibility(View.GONE);
                    instructionText.setVisibility(View.GONE);
                    reenterText.setVisibility(View.VISIBLE);
                    confirmPinLayout.setVisibility(View.VISIBLE);
                    confirmPinView.requestFocus();
                }
            }else if (s.length() ==4) {

                // performClick runs onClick directly, so submitting works even though
                // initFromIntent hides the button.
                submitButton.performClick();
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    });
        // This view is only made visible in set mode, so four characters here mean a full second
        // entry to check against the first.
        confirmPinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    submitButton.performClick();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Must be looked up before initFromIntent, which changes its visibility, and before any
        // text reaches the watchers that click it.
        submitButton = findViewById(R.id.btn_one);
        submitButton.setOnClickListener(this);
        initFromIntent();
    }

    /**
     * Matters when a caller starts this screen with CLEAR_TOP and SINGLE_TOP while it is already
     * on top. The running instance is then reused and its mode is rebuilt from the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Update the current Intent
        setIntent(intent);
        // Re-run your layout initialization
        initFromIntent();
    }

    /**
     * Hides both entry rows and the button first. It then shows a layout only when the intent
     * carries the setPin extra; without it the screen stays empty and isSettingPin keeps its old
     * value.
     */
    private void initFromIntent() {
        setPinLayout.setVisibility(View.GONE);
        confirmPinLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        // Update isSettingPin based on the new intent
        if (getIntent().hasExtra(setPinExtra)) {
            isSettingPin = getIntent().getBooleanExtra(setPinExtra, false);
            if (isSettingPin) {
                updateHeader(true);
            }else {
                updateHeader(false);
            }
        }
    }

    /**
     * Digit-by-digit form of the entry check. In set mode both rows must be full and match
     * position by position, otherwise a toast names the failing step. In verify mode only the
     * first row must be full.
     */
    private boolean validateInput() {

        if (isSettingPin) {
            if (setPinDigit1.getText().toString().isEmpty() || setPinDigit2.getText().toString().isEmpty()
                    || setPinDigit3.getText().toString().isEmpty() || setPinDigit4.getText().toString().isEmpty()) {
                MyApplication.getInstance().showToastWithPrefix(this, "Please set pin first!", "");
                return false;
            } else if (confirmPinDigit1.getText().toString().isEmpty() || confirmPinDigit2.getText().toString().isEmpty()
                    || confirmPinDigit3.getText().toString().isEmpty() || confirmPinDigit4.getText().toString().isEmpty()) {
                MyApplication.getInstance().showToastWithPrefix(this, "Please confirm pin first!", "");
                return false;
            } else if (setPinDigit1.getText().toString().equalsIgnoreCase(confirmPinDigit1.getText().toString())
                    && setPinDigit2.getText().toString().equalsIgnoreCase(confirmPinDigit2.getText().toString())
                    && setPinDigit3.getText().toString().equalsIgnoreCase(confirmPinDigit3.getText().toString())
                    && setPinDigit4.getText().toString().equalsIgnoreCase(confirmPinDigit4.getText().toString())) {
                return true;
            } else {
                MyApplication.getInstance().showToastWithPrefix(this, "Pin mismatch!", "");
                return false;
            }
        } else {
           if (setPinDigit1.getText().toString().isEmpty() || setPinDigit2.getText().toString().isEmpty()
                    || setPinDigit3.getText().toString().isEmpty() || setPinDigit4.getText().toString().isEmpty()) {
                MyApplication.getInstance().showToastWithPrefix(this, "Please enter pin!", "");
                return false;
               }
            return true;
            }
        }

        /**
         * Called right after finish() when the screen exits with a result, so the soft keyboard
         * does not stay over the next screen. A throwaway View supplies the token when nothing has
         * focus.
         */
        public static void hideKeyboard(Activity activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    /**
     * Accepts whatever Integer.parseInt accepts. A leading sign passes ("-123" counts as numeric),
     * and anything beyond the int range fails; four digits always fit.
     */
    private boolean isNumeric(String inputString) {
        try {
            Integer.parseInt(inputString);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Set mode shows the first entry row and picks "Update" or "Set" in the heading by whether a
     * PIN is already stored. Verify mode shows the same row with confirm wording.
     */
    private void updateHeader(boolean isSettingMode) {
        if (isSettingMode) {
            setPinLayout.setVisibility(View.VISIBLE);
            instructionText.setVisibility(View.VISIBLE);
            reenterText.setVisibility(View.GONE);
            confirmPinLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            if (MyApplication.getInstance().getBoolPref(setPinExtra,SetPin.this)){
                headingText.setText("Update your passcode");
            }else headingText.setText("Set your passcode");
            instructionText.setText("Enter your new passcode");
            reenterText.setText("Re-enter your new passcode");
        } else {
            setPinLayout.setVisibility(View.VISIBLE);
            confirmPinLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            MyApplication.getInstance().getBoolPref(setPinExtra,SetPin.this);
            headingText.setText("Confirm  passcode");
            instructionText.setText("Enter your passcode");
            reenterText.setText("Re-enter your new passcode");
        }
    }

    /**
     * Only set mode is checked here: each entry must have at least three characters and parse as
     * an integer. Verify mode returns true with no checks, leaving the comparison to onClick.
     */
    private boolean validatePinInput() {

        if (isSettingPin) {
            if (setPinView.getText().toString().isEmpty() || setPinView.getText().length() < 3) {
                setPinView.setAnimation(shakeAnimation);
                return false;
            }

            if (!isNumeric(setPinView.getText().toString())) {
                Toast.makeText(this, "Set Integer Pin", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (confirmPinView.getText().toString().isEmpty() || confirmPinView.getText().length() < 3) {
                confirmPinView.setAnimation(shakeAnimation);
                return false;
            }
            if (!isNumeric(confirmPinView.getText().toString())) {
                confirmPinView.setAnimation(shakeAnimation);
                return false;
            }
            // On mismatch only the confirm view is cleared and notMatchText shown, so the user
            // retypes just the second entry against the first, which is kept.
            if (!setPinView.getText().toString().equals(confirmPinView.getText().toString())) {
                confirmPinView.setAnimation(shakeAnimation);
                confirmPinView.setText("");
                notMatchText.setVisibility(View.VISIBLE);
                return false;
            }
        }

        return true;
    }
    /**
     * On the confirm step Back returns to the first entry row instead of leaving. Otherwise the
     * screen finishes with RESULT_CANCELED, and the mode flag tells the caller which flow was
     * abandoned.
     */
    @Override
    public void onBackPressed() {
        if (isSettingPin && confirmPinLayout.getVisibility() == View.VISIBLE) {
            // Switch back to setPin UI
            setPinLayout.setVisibility(View.VISIBLE);
            instructionText.setVisibility(View.VISIBLE);
            reenterText.setVisibility(View.GONE);
            confirmPinLayout.setVisibility(View.GONE);
        } else {
            Intent intent = new Intent();
            intent.putExtra(setPinExtra, isSettingPin);
            setResult(RESULT_CANCELED, intent);
            finish();
            hideKeyboard(this);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_one:
                if (validatePinInput()) {
                    // Read from the first view in both modes; in set mode it has already been
                    // checked to equal the confirm entry.
                    String pinText = setPinView.getText().toString();

                    if (isSettingPin) {
                        try {
                            // Set PIN
                            String hashedPin = AesCipher.sha256Prefix(pinText, 32);

                            // Only the transformed value is stored, and verify mode compares
                            // against it using the same call and length argument.
                            MyApplication.getInstance().putStringPref(passkeyPrefKey, hashedPin, SetPin.this);
                            MyApplication.getInstance().putBooleanPref(setPinExtra,true,SetPin.this);

                            // Setting a PIN also writes show_scanner_btn_option false and
                            // show_scanner_popup true to "sp". commit writes synchronously, so
                            // both values are saved before the screen finishes.
                            getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();

                            getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_popup), true).commit();

                            Intent intent = new Intent();
                            intent.putExtra(setPinExtra, isSettingPin);
                            setResult(RESULT_OK, intent);
                            finish();

                            hideKeyboard(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    else {
                        // Verify PIN; the wrong tries are kept in the preferences, so a new screen goes on counting
                        SharedPreferences sp = getSharedPreferences("sp", Activity.MODE_PRIVATE);
                        // Stored count plus this press; for example, three earlier failures give
                        // 4, which is within the limit.
                        failedAttempts = sp.getInt(pinAttemptsPrefKey, 0) + 1;

                        // Over the limit the press is refused, whether the PIN is right or not,
                        // until pinLockMillis has passed since the last failure. After that the
                        // count restarts at 1, so a wrong entry then stores 1.
                        if (failedAttempts > maxPinAttempts) {
                            if (System.currentTimeMillis() - sp.getLong(pinFailedAtPrefKey, 0) < pinLockMillis) {
                                MyApplication.getInstance().showToastWithPrefix(this, "exceeded try limit! please try after some time.", "(KA-4056)");
                                return;
                            }
                            failedAttempts = 1;
                        }

                        try {
                            String hashedInput = AesCipher.sha256Prefix(pinText, 32);
                            String savedHash = MyApplication.getInstance().getStringPref(passkeyPrefKey, SetPin.this);

                            // If no value is stored, equalsIgnoreCase gets null and returns false,
                            // so the entry counts as wrong.
                            if (hashedInput.equalsIgnoreCase(savedHash)) {
                                // Success removes the count but keeps the last failure time, which
                                // only matters once the count goes over the limit again.
                                sp.edit().remove(pinAttemptsPrefKey).commit();
                                incorrectText.setVisibility(View.GONE);
                                Intent intent = new Intent();
                                intent.putExtra(setPinExtra, isSettingPin);
                                setResult(RESULT_OK, intent);
                                finish();

                                hideKeyboard(this);

                            } else {
                                // Saves the new count and the current time together. Refused
                                // presses save nothing, so the lock window runs from the most
                                // recent wrong entry.
                                sp.edit().putInt(pinAttemptsPrefKey, failedAttempts).putLong(pinFailedAtPrefKey, System.currentTimeMillis()).commit();
                                incorrectText.setVisibility(View.VISIBLE);
                                setPinView.setAnimation(shakeAnimation);
                                // Clearing the view lets the next four characters resubmit through
                                // the watcher.
                                setPinView.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                }
                break;
        }

    }

    }
