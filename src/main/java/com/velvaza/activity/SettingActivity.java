/*
 * Settings screen for clock sync, the mail account preference and a security section that switches
 * between no lock, PIN lock and fingerprint lock. The lock mode lives in two preference flags,
 * setPin and show_scanner_popup: setPin true shows PIN lock, otherwise show_scanner_popup true
 * shows fingerprint lock, otherwise neither. Tapping the PIN or fingerprint row reads these flags,
 * then either opens SetPin for a result or records a pendingAction and shows the fingerprint
 * prompt. onActivityResult and onAuthSuccess then rewrite the flags and refresh the switches
 * through updateSecurityStatus.
 */
package com.velvaza.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.base.DrawerBaseActivity;
import app.core.listener.AccountActionListener;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.ClockSyncTask;
import com.velvaza.utils.IpAddressReporter;
import com.velvaza.utils.fingerprint.FingerprintLauncher;
import com.gov.in.R;

public class SettingActivity extends DrawerBaseActivity implements
        View.OnClickListener, AccountActionListener
       {

    private RelativeLayout clockSyncLayout;
    private RelativeLayout securityModeLayout;
    private TextView securityLabel;
    private LinearLayout securityOptionsLayout;
    /**
     * Starts false, so the performClick in initSecuritySection flips it and the options are hidden
     * when the screen first opens.
     */
    private boolean securityOptionsCollapsed = false;
    Switch pinSwitch,fingerprintSwitch;
    LinearLayout pinProtectLayout, fingerprintLayout;
    private TextView pinStatusText, fingerprintStatusText;
    ProgressDialog progressDialog;
    RelativeLayout mailPreferenceLayout;

    /**
     * Request code for the account sync flow; onActivityResult turns off automatic sync for the
     * account it returns.
     */
    private static final int REQUEST_CODE_ACCOUNT_SYNC = 73;
    /**
     * Starts null; while it stays null, getAuthHelper falls back to a new launcher.
     */
    FingerprintLauncher authHelper = null;
    /**
     * Values for pendingAction. onAuthSuccess branches on them and resets pendingAction to 0
     * afterwards.
     */
    public static final int  ACTION_ENABLE_PIN = 55;
    public static final int  ACTION_ENABLE_FINGERPRINT = 56;
    public static final int  ACTION_FINGERPRINT_ON = 57;
    public static final int  ACTION_FINGERPRINT_OFF = 58;
    // Which action to execute after success
    public static int pendingAction;
    // Set while the fingerprint prompt is being requested
    public static boolean awaitingAuth;
    ImageView toolbarCenterImage;
    TextView toolbarLeftText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Views must be bound before initSecuritySection touches them.
        bindViews();
        initSecuritySection();
    }

             @Override
             protected void onNewIntent(Intent intent) {
                 super.onNewIntent(intent);
                 updateSecurityStatus(); // re-apply security status when returning to this activity
             }

    private void initSecuritySection() {
        // The simulated tap runs the collapse toggle in onClick. With securityOptionsCollapsed
        // false it hides the options and sets the flag, so the section opens collapsed.
        securityModeLayout.performClick();
        hideFingerprintIfUnsupported();
        updateSecurityStatus();
    }

    /**
     * The order of tests matters. SetPin writes show_scanner_popup true when it stores a PIN, so
     * in PIN mode both flags are true, and setPin must be tested first to show PIN rather than
     * fingerprint. The label text is the same in all three cases. Each refresh also clears
     * AppConstants.isFirstRun.
     */
    private void updateSecurityStatus() {
    if (MyApplication.getInstance().getBoolPref(SetPin.setPinExtra, context)) {
    pinStatusText.setText("PIN LOCK");
    pinSwitch.setChecked(true);
    fingerprintSwitch.setChecked(false);
    }
    else if (MyApplication.getInstance().getBoolPref(context.getString(R.string.show_scanner_popup), context)) {
    pinStatusText.setText("PIN LOCK");
    pinSwitch.setChecked(false);
    fingerprintSwitch.setChecked(true);
    }
    else {
    pinStatusText.setText("PIN LOCK");
    pinSwitch.setChecked(false);
    fingerprintSwitch.setChecked(false);
    }
    fingerprintStatusText.setText("FINGER PROTECT LOCK");
    AppConstants.isFirstRun = false;
    }

    private void hideFingerprintIfUnsupported() {
        // FingerprintManager needs API 23. Below that the row is hidden outright; on newer
        // versions it is hidden when the service is missing or reports no sensor hardware.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fingerprintLayout.setVisibility(View.GONE);
        } else {
            FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fm == null || !fm.isHardwareDetected()) {
                fingerprintLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every tappable row is routed to this activity's onClick. The switches get no listener and
     * only mirror the state set in updateSecurityStatus.
     */
    private void bindViews() {
        clockSyncLayout = findViewById(R.id.layout_clock_synch);
        clockSyncLayout.setOnClickListener(this);

        securityModeLayout = findViewById(R.id.layout_security_mode);
        securityModeLayout.setOnClickListener(this);
        securityOptionsLayout = findViewById(R.id.ll_security_options);
        securityOptionsLayout.setOnClickListener(this);

                 fingerprintSwitch = findViewById(R.id.switch_fingersensor);
        pinSwitch = findViewById(R.id.switch_pinlock);

                 pinProtectLayout=findViewById(R.id.ll_pinprotect);
                 pinStatusText=findViewById(R.id.txt_pin);
    pinProtectLayout.setOnClickListener(this);

                 fingerprintLayout=findViewById(R.id.ll_fingerprotect);
                 fingerprintStatusText=findViewById(R.id.txt_finger_print);
    fingerprintLayout.setOnClickListener(this);

                 mailPreferenceLayout = findViewById(R.id.layout_mailpreference);
                 mailPreferenceLayout.setOnClickListener(this);
    }

    /**
     * With at least one account, the left text shows a back icon that calls onBackPressed.
     * Otherwise the icon is removed and the click listener is replaced by one that does nothing.
     */
    private void setupToolbar() {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);


        if (accounts!=null && accounts.size()!=0 )
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        else
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }


    }

// ======================================================================
// Fingerprint Logic
// ======================================================================

    /* ---------- Helpers ---------- */
    public FingerprintLauncher getAuthHelper() {
        // Returns the stored launcher if one is set, else a fresh FingerprintLauncher built from
        // context.
        return authHelper != null
                ? authHelper
                : new FingerprintLauncher( context );
    }

    /* ---------- Auth Callbacks ---------- */
    public void onAuthSuccess( byte[] iv ) {

        // Runs after a successful fingerprint check and acts on pendingAction. ENABLE_PIN opens
        // SetPin in set mode for code 11 and leaves the flags to that result. ENABLE_FINGERPRINT
        // and FINGERPRINT_ON both set setPin false and show_scanner_popup true. FINGERPRINT_OFF
        // sets both false. The iv argument is not read.
        if ( pendingAction == ACTION_ENABLE_PIN ) {

            // Open SetPIN screen
            Intent intent = new Intent(context, SetPin.class);
            // CLEAR_TOP with SINGLE_TOP reuses a SetPin already on top, which then rebuilds its
            // mode in onNewIntent from these extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(SetPin.setPinExtra, true);
            startActivityForResult(intent,11);

        }
        else if (pendingAction == ACTION_ENABLE_FINGERPRINT) {
            MyApplication.getInstance().putBooleanPref(SetPin.setPinExtra, false, context);
            context.getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
            context.getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_popup), true).commit();
            updateSecurityStatus();
            MyApplication.getInstance().showToast(context, "Finger Protect turned on successfully");
        }
        else {
            // Any other value, including 0 after a reset, matches neither inner test and only
            // refreshes the switches.
            if (pendingAction == ACTION_FINGERPRINT_ON ) {
                MyApplication.getInstance().showToast(context, "Finger Protect turned on successfully");
                MyApplication.getInstance().putBooleanPref(SetPin.setPinExtra, false, context);
                context.getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
                context.getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_popup), true).commit();
            }
            else if (pendingAction == ACTION_FINGERPRINT_OFF ) {
                MyApplication.getInstance().showToast(context, "Finger Protect turned off successfully");
                MyApplication.getInstance().putBooleanPref(SetPin.setPinExtra, false, context);
                context.getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
                context.getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_popup), false).commit();
            }
            updateSecurityStatus();
        }
        // Cleared so a later callback does not repeat the action.
        pendingAction = 0;
    }

    @Override
    public void onAccountAction( byte[] iv ) {
        // Routes the listener callback into onAuthSuccess, so both paths share one pendingAction
        // dispatch.
        onAuthSuccess(iv);
    }

    @Override
    public FingerprintLauncher getActionHandler() {
        // Supplies the launcher through getAuthHelper, so a new one is built while authHelper is
        // null.
        return getAuthHelper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the literal request codes used in onClick and onAuthSuccess. Only
        // RESULT_OK is acted on, so a cancelled SetPin leaves the flags and switches as they were.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Disable PIN
            if (resultCode == RESULT_OK && requestCode == 20) {
                MyApplication.getInstance().showToast(context, "PIN DISABLED");
                MyApplication.getInstance().putBooleanPref(SetPin.setPinExtra, false, context);
                context.getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
                context.getSharedPreferences("sp", Activity.MODE_PRIVATE).edit().putBoolean(getString(R.string.show_scanner_popup), false).commit();
                updateSecurityStatus();
            }

            // PIN confirmed: enable Finger Protect Lock
            if (resultCode == RESULT_OK && requestCode == 21) {
                // The fingerprint prompt follows a confirmed PIN; onAuthSuccess with
                // ACTION_ENABLE_FINGERPRINT then drops the PIN flag. awaitingAuth is true only
                // while show() runs.
                pendingAction = ACTION_ENABLE_FINGERPRINT;
                awaitingAuth  = true;
                getAuthHelper().show();
                awaitingAuth  = false;
            }

            // Code 23 only refreshes the switches.
            if ( resultCode == RESULT_OK && requestCode == 23) {
                updateSecurityStatus();
            }

            // After user sets PIN successfully
            if ( resultCode == RESULT_OK && requestCode == 28 ) {
                MyApplication.getInstance().showToast(context, "Pin set successfully");
                updateSecurityStatus();
            }
            // Code 11 is the SetPin opened by onAuthSuccess after a fingerprint check; it reports
            // the same way as code 28.
            if ( resultCode == RESULT_OK && requestCode == 11 ) {
                MyApplication.getInstance().showToast(context, "Pin set successfully");
                updateSecurityStatus();
            }

            if (requestCode == REQUEST_CODE_ACCOUNT_SYNC && resultCode == RESULT_OK) {

                // Uses the account name and type returned in data to stop automatic sync for that
                // account on the named provider authority. A missing data intent throws here and
                // is caught below.
                String authAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                Account account = new Account(authAccount,type);
                ContentResolver.setSyncAutomatically(account,
                        "com.google.android.gm.email.provider", false);
            }
        } catch (Exception e) {
            // A failure in any branch is printed, and the branches after it are skipped.
            e.printStackTrace();
        }


    }


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.layout_clock_synch:
                // Clock sync needs a network; without one a toast is shown and no task starts.
                if (IpAddressReporter.isNetworkAvailable(context)) {
                    new ClockSyncTask(context, true, null).execute();
                } else {
                    Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_mailpreference:
                MyApplication.getInstance().checkMailAccounts(activity);

                break;
            case R.id.layout_security_mode:
            {
                // Each tap flips between showing and hiding the options and swaps the arrow icon
                // to match.
                if (securityOptionsCollapsed) {
                    securityOptionsLayout.setVisibility(View.VISIBLE);
                    // change icon to up arrow
                    ((android.widget.ImageView) findViewById(R.id.iv_right_arrow))
                            .setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                    securityOptionsCollapsed = false;
                } else {
                    securityOptionsLayout.setVisibility(View.GONE);
                    // change icon to down arrow
                    ((android.widget.ImageView) findViewById(R.id.iv_right_arrow))
                            .setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                    securityOptionsCollapsed = true;
                }
            }
            break;
            case R.id.ll_pinprotect:

            // With show_scanner_popup false, the PIN row starts a fresh PIN setup under code 28.
            // The writes in this file and in SetPin keep that flag true whenever setPin is true.
            if (!MyApplication.getInstance().getBoolPref(getString(R.string.show_scanner_popup), context)) {

                intent = new Intent(context, SetPin.class);
                intent.putExtra(SetPin.setPinExtra,true);
                startActivityForResult(intent,28);

            }

            else if (MyApplication.getInstance().getBoolPref(SetPin.setPinExtra, context)) {
                //Disable PIN
                intent = new Intent(context, SetPin.class);

                intent.putExtra(SetPin.setPinExtra, false);
                startActivityForResult(intent, 20);
            }


            else {
                // Fingerprint lock on: switching to PIN needs a fingerprint check first, after
                // which onAuthSuccess opens SetPin in set mode.
                pendingAction = ACTION_ENABLE_PIN;
                awaitingAuth  = true;
                getAuthHelper().show();
                awaitingAuth = false;


            }
                    break;

            case R.id.ll_fingerprotect:
                // No lock on: a fingerprint check with ACTION_FINGERPRINT_ON turns fingerprint
                // lock on.
                if (!MyApplication.getInstance().getBoolPref(getString(R.string.show_scanner_popup), context)) {
                    pendingAction = ACTION_FINGERPRINT_ON;
                    awaitingAuth  = true;
                    getAuthHelper().show();
                    awaitingAuth = false;

                }

                else if (MyApplication.getInstance().getBoolPref(SetPin.setPinExtra, context))
                    {
                        // Confirm the PIN first
                        intent = new Intent(context, SetPin.class);
                        // PIN lock on: the PIN is confirmed through SetPin verify mode, and the
                        // fingerprint prompt follows in onActivityResult under code 21.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(SetPin.setPinExtra, false);
                        startActivityForResult(intent, 21); //On success of 21 the fingerprint prompt appears


                    }

                    else
                     {
                        // Fingerprint lock on: a fingerprint check with ACTION_FINGERPRINT_OFF
                        // clears both flags.
                        pendingAction = ACTION_FINGERPRINT_OFF;
                        awaitingAuth  = true;
                        getAuthHelper().show();
                        awaitingAuth = false;
                    }

            break;

        }
    }
}
