/*
 * Drives the home screen of a multi-account one-time-password app: it shows the current account's
 * OTP, refreshed every second, lets the user switch accounts from a spinner, and loads per-account
 * server data into a tab pager whose first five tabs get icons. onCreate binds views, wires
 * listeners and calls initData, which reloads the account list, rebuilds the spinner and pager,
 * and clicks the refresh button to start fetchManageAccount; onResume fetches again and
 * re-registers the OTP and message receivers. The server calls share one pattern: a random
 * 16-character seed is RSA-encrypted with the account's public key, a key derived from the seed
 * AES-encrypts a JSON payload, and both travel as query parameters through ServerRequestTask. PIN
 * and Finger Protect changes pass through SetPin results or a fingerprint prompt, with the choice
 * kept in the static SettingActivity.pendingAction until onSecurityResult applies it and resets
 * it.
 */
package com.velvaza.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import app.ui.adapter.HomePagerAdapter;
import app.ui.adapter.SpinnerAdapter;
import app.base.DrawerBaseActivity;
import app.database.AuthPushDbHelper;
import app.dialog.LoadingDialog;
import app.dialog.PeriodDialog;
import app.dialog.SupportSettingsDialog;
import app.dialog.ThankYouDialog;
import app.fragment.ActivatedDeviceFragment;
import app.fragment.FaqFragment;
import app.fragment.HelpVideosFragment;
import app.fragment.LogsFragment;
import app.core.listener.AccountActionListener;
import app.core.listener.FragmentHost;
import app.listener.OptionSelectListener;
import app.main.listener.ProgressCallback;
import app.core.callback.ResultCallback;
import app.model.AppSettings;
import app.model.DeviceInfo;
import app.model.Marker;
import app.model.Placeholder;
import app.model.ReprovisionInfo;
import app.model.ResultInfo;
import app.devicepolicy.ActivatedDevice;
import app.devicepolicy.AllowedCountryItem;
import app.devicepolicy.ApiResponse;
import app.devicepolicy.CountryPolicy;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.AppPrefs;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.ClockSyncTask;
import com.velvaza.utils.DebugLog;
import com.velvaza.utils.IpAddressReporter;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.velvaza.utils.fingerprint.FingerprintLauncher;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gov.in.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class HomeActivity extends DrawerBaseActivity implements View.OnClickListener, AccountActionListener, FragmentHost {

    /**
     * These values match the cases in setLoadingState.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_LOADED = 1;
    /**
     * STATE_FAILED is the only state that shows btnRefresh, which gives the user a way to retry
     * the fetch.
     */
    private static final int STATE_FAILED = 2;
    /**
     * Not initialized, so it holds 0; with MODE_SECURITY and MODE_MANAGE_IMAP it is passed inside
     * a ResultInfo to pick which SupportSettingsDialog is built. These are public static and not
     * final, so any class can change them.
     */
    public static int MODE_CONTACT_SUPPORT;
    public static int MODE_SECURITY = 1;
    public static int MODE_MANAGE_IMAP = 2;
    /**
     * Set to true just before startFingerProtect runs from the Security Mode dialog; no method in
     * this class sets it back to false.
     */
    public static boolean fingerProtectPending = false;
    HomeActivity activityInstance;
    /**
     * Holds the last Security Mode or Manage IMAP dialog so dismissActiveDialog can close it once
     * a PIN or fingerprint flow ends; the Contact Support dialog is never stored here.
     */
    SupportSettingsDialog activeDialog;
    String className = getClass().getSimpleName();
    /**
     * Written by PageChangeListener.onPageSelected and read by setupAccountSpinner, which replaces
     * the pager adapter, so the same tab is shown again after an account switch or reload.
     */
    int currentPage = 0;
    PageChangeListener pageListener = new PageChangeListener();
    /**
     * Registered with LocalBroadcastManager in onResume for the AppConstants.OTP_CHANGED_KEY
     * action and removed in onPause; it redraws the OTP only when the intent also carries an extra
     * under that same key, so a bare broadcast of the action is ignored.
     */
    BroadcastReceiver otpUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra(AppConstants.OTP_CHANGED_KEY)) {
                updateOtpDisplay();
            }
        }
    };
    /**
     * Registered for the "newmsg" action in onResume (and unregistered in onPause), it refreshes
     * the notification count in the toolbar.
     */
    BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshToolbarAndCount();
        }
    };
    /**
     * Created lazily by getPinHelper and then kept, so every fingerprint prompt from this activity
     * goes through one FingerprintLauncher.
     */
    FingerprintLauncher pinHelper = null;
    /**
     * uiHandler and refreshRunnable together run the once-a-second OTP loop; setupAccountSpinner
     * cancels the old pair before creating a new one, and onDestroy removes the pending callback.
     */
    Handler uiHandler;
    Runnable refreshRunnable;
    private ReprovisionInfo accountHolder;

    /**
     * Sends the user's IMAP choice to the server and reports the result with a toast. The server
     * is expected to answer the string true or false, and success is reported only when that
     * answer matches enable: enable true with reply true shows the enabled toast, enable false
     * with reply false shows the disabled toast, and a mismatch shows the failure toast.
     */
    private void setImapEnabled(final boolean enable) {
        final AppSettings settings = MyApplication.getInstance().getCurrentAccount(context);
        // The second assignment replaces the first only for secure flag 1, so flag 0 keeps the
        // http URL and any other flag value ends with an empty base URL.
        String baseUrl = (settings.getSecureFlagInt() == 0)
                ? "http://" + settings.getAppIp() + ":" + settings.getAppPort() + "/mfid/requestSession_updateUserPopImap.action" : "";
        baseUrl = (settings.getSecureFlagInt() == 1)
                ? "https://" + settings.getAppIp() + ":" + settings.getAppPort() + "/mfid/requestSession_updateUserPopImap.action" : baseUrl;
        try {
            // A new seed for every request: its RSA-encrypted form is sent as challengeResponse
            // and the AES key for the payload is derived from the plain seed, so each call uses
            // its own key.
            String randomSeed = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            byte[] encryptedRandomSeed = rsaHelper.encryptWithPublicKey(randomSeed, settings.getPublicKey());
            // NO_WRAP keeps the encoded value free of line breaks, as it is placed into the query
            // string.
            String base64EncodedRandomSeed = Base64.encodeToString(encryptedRandomSeed, Base64.NO_WRAP);
            AesCipher aes = new AesCipher();
            final String key = AesCipher.sha256Prefix(randomSeed, 32);
            JSONObject jsonData = new JSONObject();
            // The field name emaiId is sent exactly as written, so renaming it changes what the
            // server receives. Its value is the string preference stored under the account's
            // license key.
            jsonData.put("emaiId", MyApplication.getInstance().getStringPref(settings.getLicenseKey(), context));
            jsonData.put("attributeKey", "IMAP");
            // attributeValue carries the boolean itself, so the JSON holds true or false rather
            // than a quoted string.
            jsonData.put("attributeValue", enable);
            jsonData.put("licenseId", settings.getLicenseId());
            String encryptedData = aes.encrypt(jsonData.toString(), key);

            JSONObject requestParams = new JSONObject();
            requestParams.put("challengeResponse", base64EncodedRandomSeed);
            requestParams.put("payload", encryptedData);
            requestParams.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            // buildQueryString turns the three parameters into the query part appended to the base
            // URL; all request data travels in the URL, and execute below only receives an empty
            // JSON object string.
            String urlWithQuery = baseUrl + MyApplication.getInstance().buildQueryString(requestParams);

            // The fourth constructor argument is true only for secure flag 1, matching the https
            // URL chosen above.
            AsyncTask<String, Integer, String> task = new ServerRequestTask(context, urlWithQuery, new ResultCallback() {
                @Override
                public void onResult(String result) {

                    try {
                        DebugLog.log("Update TAG", "" + result);
                        // validateServerResponse is consulted first; when it returns false this
                        // callback stops without any toast of its own.
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            return;
                        }
                        if (result.equalsIgnoreCase("true") || result.equalsIgnoreCase("false")) {
                            if (Boolean.parseBoolean(result) && enable) {
                                MyApplication.getInstance().showToast(context, "IMAP is enabled successfully");
                            } else if (!Boolean.parseBoolean(result) && !enable) {
                                MyApplication.getInstance().showToast(context, "IMAP is disabled successfully");
                            } else {
                                MyApplication.getInstance().showToastWithPrefix(context, "Failed to update user decision.", "(KA-4052)");
                            }
                        } else {
                            // Any reply other than true or false is shown to the user as text,
                            // with a code prefix.
                            MyApplication.getInstance().showToastWithPrefix(context, result, "(KA-4053)");
                        }
                    } catch (Exception e) {
                        // If handling the reply throws, the raw reply is shown in a short toast
                        // with a code.
                        e.printStackTrace();
                        Toast.makeText(context, "(KA-4080) " + result, Toast.LENGTH_SHORT).show();
                    }

                }
            }, true, (settings.getSecureFlagInt() == 1), true);
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            // A failure while building the request is only printed, so nothing is sent and the
            // user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Chooses between turning Finger Protect off and on from the stored show_scanner_popup flag,
     * which onSecurityResult sets true for on and false for off. With the flag set and a PIN
     * stored under SetPin.setPinExtra, SetPin opens with request 21, whose OK result opens the
     * fingerprint prompt for ACTION_ENABLE_FINGERPRINT. Otherwise the prompt opens directly with
     * ACTION_FINGERPRINT_OFF or ACTION_FINGERPRINT_ON. pendingAction is stored before show so
     * onSecurityResult can read it afterwards.
     */
    private void startFingerProtect() {

        if (MyApplication.getInstance().getBoolPref(getString(R.string.show_scanner_popup), context)) {
            if (MyApplication.getInstance().getBoolPref(SetPin.setPinExtra, context)) {
                Intent goToPin = new Intent(context, SetPin.class);
                goToPin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                goToPin.putExtra(SetPin.setPinExtra, false);
                startActivityForResult(goToPin, 21);

            } else {
                // awaitingAuth is set only for the duration of the show call and cleared as soon
                // as it returns.
                SettingActivity.awaitingAuth = true;
                SettingActivity.pendingAction = SettingActivity.ACTION_FINGERPRINT_OFF;
                getPinHelper().show();
                SettingActivity.awaitingAuth = false;
            }
        } else {
            SettingActivity.awaitingAuth = true;
            SettingActivity.pendingAction = SettingActivity.ACTION_FINGERPRINT_ON;
            getPinHelper().show();
            SettingActivity.awaitingAuth = false;
        }
    }

    /**
     * Reloads everything tied to the current account: the toolbar count, the account list from
     * AuthPushDbHelper, the spinner and pager, then a server fetch started through the refresh
     * button. It runs from onCreate, onNewIntent and after the spinner switches accounts. It also
     * syncs associated users once per calendar day and, on success, stores today's date, resets
     * the day counter to 0 and syncs the clock.
     */
    private void initData() {
        refreshToolbarAndCount();
        accounts = AuthPushDbHelper.getInstance(context).getAllCredentials();
        AppPrefs appPrefsObj = new AppPrefs(this);
        // The popup is shown at most once, since the done flag is stored right after the call, and
        // showRegisteredPopup only displays it if exactly one account exists at that moment.
        if (!appPrefsObj.isThankYouMessageDone()) {
            showRegisteredPopup();
            appPrefsObj.setThankYouMessageDone(true);
        }

        setupAccountSpinner();
        // performClick runs onClick for btn_refresh, which sets the loading state and calls
        // fetchManageAccount; this needs the listener from setListeners, which is why onCreate
        // calls setListeners before initData.
        btnRefresh.performClick();
        String today = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date());
        // The stored date is compared case-insensitively with today's ddMMyyyy string; an empty or
        // different value starts the sync, and since the date is only stored on success, a failed
        // sync is tried again on the next initData.
        if (MyApplication.getInstance().getStringPref(AppConstants.ASSOCIATED_TODAY_DATE_KEY, context).isEmpty() || !MyApplication.getInstance().getStringPref(AppConstants.ASSOCIATED_TODAY_DATE_KEY, context).equalsIgnoreCase(today)) {
            MyApplication.getInstance().syncAssociatedUsers(context, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    // Only the app's success string counts; any other reply leaves the stored date
                    // unchanged and skips the clock sync.
                    if (result.equalsIgnoreCase(context.getString(R.string.success))) {
                        MyApplication.getInstance().putStringPref(AppConstants.ASSOCIATED_TODAY_DATE_KEY, today, context);
                        MyApplication.getInstance().putIntPref(AppConstants.DAY_COUNT_KEY, 0, context);
                        syncClock();
                    }
                }
            });
        }
    }

    /**
     * Asks the server whether IMAP is on for this account, using the same seed, RSA and AES
     * request scheme as setImapEnabled but with only the emaiId field, and opens the Manage IMAP
     * dialog with the answer. A reply other than true or false is shown as a toast with a code
     * prefix.
     */
    private void checkImapStatus() {
        final AppSettings settings = MyApplication.getInstance().getCurrentAccount(context);
        String baseUrl = (settings.getSecureFlagInt() == 0)
                ? "http://" + settings.getAppIp() + ":" + settings.getAppPort() + "/mfid/requestSession_checkImapStatus.action" : "";
        baseUrl = (settings.getSecureFlagInt() == 1)
                ? "https://" + settings.getAppIp() + ":" + settings.getAppPort() + "/mfid/requestSession_checkImapStatus.action" : baseUrl;
        try {
            String randomSeed = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            byte[] encryptedRandomSeed = rsaHelper.encryptWithPublicKey(randomSeed, settings.getPublicKey());
            String base64EncodedRandomSeed = Base64.encodeToString(encryptedRandomSeed, Base64.NO_WRAP);
            AesCipher aes = new AesCipher();
            final String key = AesCipher.sha256Prefix(randomSeed, 32);
            JSONObject jsonData = new JSONObject();
            jsonData.put("emaiId", MyApplication.getInstance().getStringPref(settings.getLicenseKey(), context));
            String encryptedData = aes.encrypt(jsonData.toString(), key);

            JSONObject requestParams = new JSONObject();
            requestParams.put("challengeResponse", base64EncodedRandomSeed);
            requestParams.put("payload", encryptedData);
            requestParams.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            String urlWithQuery = baseUrl + MyApplication.getInstance().buildQueryString(requestParams);

            AsyncTask<String, Integer, String> task = new ServerRequestTask(context, urlWithQuery, new ResultCallback() {
                @Override
                public void onResult(String result) {

                    try {
                        DebugLog.log("Check TAG", "" + result);
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            return;
                        }
                        if (result.equalsIgnoreCase("true")) {
                            showImapDialog(true);
                        } else if (result.equalsIgnoreCase("false")) {
                            showImapDialog(false);
                        } else {
                            MyApplication.getInstance().showToastWithPrefix(context, result, "(KA-4051)");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "(KA-4042) " + result, Toast.LENGTH_SHORT).show();
                    }

                }
            }, true, (settings.getSecureFlagInt() == 1), true);
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when both coarse and fine location are granted; the ll_launchmail click, the exit
     * dialog's OK button and the permission callback all use this check.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Routes the main controls' clicks to onClick and prepares the bottom sheet. It must run after
     * bindViews, since every view here comes from there, and before initData, whose performClick
     * needs btnRefresh's listener in place.
     */
    private void setListeners() {
        tvConSupport.setOnClickListener(this);
        tvSecurity.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        imgAddAccount.setOnClickListener(this);
        relBottomBtn.setOnClickListener(this);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // post defers the measurement until after layout, when getHeight returns real sizes
        // instead of 0.
        relOtp.post(new Runnable() {
            @Override
            public void run() {
                // The peek height is the space left in llExceptBottomSheet below the OTP card and
                // header row, for example 1200 - (400 + 150) = 650 pixels. A result below -1 is
                // flipped to its absolute value, so -300 becomes 300, while -1 is passed on
                // unchanged.
                int height = llExceptBottomSheet.getHeight() - (relOtp.getHeight() + llBelowHeader.getHeight());
                Log.e("height vp", "" + height);
                if (height < -1) {
                    height = height * -1;
                }
                bottomSheetBehavior.setPeekHeight(height);
            }
        });
        llPull.setOnClickListener(this);
        llLaunchMail.setOnClickListener(this);
        llClockSync.setOnClickListener(this);
        llImap.setOnClickListener(this);
    }

    /**
     * Starts ClockSyncTask with empty progress and finish callbacks, so nothing about the outcome
     * is shown here; it runs from the clock-sync row and after the daily associated-users sync.
     */
    private void syncClock() {
        new ClockSyncTask(context, true, new ProgressCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinished(int result) {

            }
        }).execute();
    }

    /**
     * Rebuilds the account spinner, the tab pager and the OTP refresh loop. It is reached from
     * initData and, when the fingerprint prompt is not due, from refreshBottomState, so it can run
     * many times; each run replaces the adapters and the loop.
     */
    private void setupAccountSpinner() {
        SpinnerAdapter adp = new SpinnerAdapter(context, accounts);
        spnUsername.setAdapter(adp);

        AppSettings currentAccount = MyApplication.getInstance().getCurrentAccount(context);
        int index = 0;
        // Finds the current account by license key and user XML, both compared case-insensitively;
        // if none matches, index stays 0 and the first account is selected.
        for (int i = 0; i < accounts.size(); i++) {
            if (currentAccount.getLicenseKey().equalsIgnoreCase(accounts.get(i).getLicenseKey()) &&
                    currentAccount.getUserXml().equalsIgnoreCase(accounts.get(i).getUserXml())) {
                index = i;
                break;
            }
        }

        spnUsername.setSelection(index);

        spnUsername.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppSettings account = accounts.get(position);
                    if (!MyApplication.getInstance().getCurrentAccount(context).
                            getUserXml().equalsIgnoreCase(account.getUserXml())) {
                        MyApplication.getInstance().setCurrentAccount(context, accounts.get(position));
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A new adapter is created on every rebuild. Tabs 0 to 4 must exist after
        // setupWithViewPager, since getTabAt returns null for a missing index and setIcon would
        // then throw.
        pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(pager);

        tabLayout.getTabAt(0).setIcon(R.drawable.activated_devices);
        tabLayout.getTabAt(1).setIcon(R.drawable.media_icon);
        tabLayout.getTabAt(2).setIcon(R.drawable.country_policy);
        tabLayout.getTabAt(3).setIcon(R.drawable.logs);
        tabLayout.getTabAt(4).setIcon(R.drawable.faq_icon);


        pager.addOnPageChangeListener(pageListener);
        // currentPage brings back the last tab the user was on after the adapter has been
        // replaced.
        pager.setCurrentItem(currentPage);
        // Stop the previous refresh loop so only one keeps running
        if (uiHandler != null && refreshRunnable != null) {
            uiHandler.removeCallbacks(refreshRunnable);
        }
        // The handler uses the main looper, so updateOtpDisplay changes views on the UI thread.
        uiHandler = new Handler(context.getMainLooper());
        // Refreshes the OTP display once a second
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    updateOtpDisplay();
                    // The runnable posts itself again 1000 ms after each update; if anything in
                    // the try throws, the repost is skipped and the loop stops until
                    // setupAccountSpinner starts a new one.
                    uiHandler.postDelayed(refreshRunnable, 1000);
                } catch (Exception e) {
                    Toast.makeText(context, "Something goes wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        uiHandler.post(refreshRunnable);

        // The arrow buttons move one page through arrowScroll; PageChangeListener decides which of
        // the two is visible.
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.arrowScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Loads the account's managed data from the server and publishes it to the pager. The reply is
     * AES-decrypted with this request's key, parsed by Gson into ApiResponse, stored both in
     * apiResponse, read through getApiResponse, and in the app session, and the pager is told to
     * redraw. Every failure path, including a rejected reply, ends in STATE_FAILED so the refresh
     * button shows again.
     */
    private void fetchManageAccount(final AppSettings settings) {
        String baseUrl = (settings.getSecureFlagInt() == 0)
                ? "http://" + settings.getAppIp() + ":" + settings.getAppPort() + "/mfid/requestSession_getManageAccount" : "";
        baseUrl = (settings.getSecureFlagInt() == 1)
                ? "https://" + settings.getAppIp() + ":" + settings.getAppPort() + "/mfid/requestSession_getManageAccount" : baseUrl;
        try {
            String randomSeed = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            byte[] encryptedRandomSeed = rsaHelper.encryptWithPublicKey(randomSeed, settings.getPublicKey());
            String base64EncodedRandomSeed = Base64.encodeToString(encryptedRandomSeed, Base64.NO_WRAP);
            AesCipher aes = new AesCipher();
            // Declared final because the reply callback decrypts with it: request and reply share
            // one key per call.
            final String key = AesCipher.sha256Prefix(randomSeed, 32);
            JSONObject jsonData = new JSONObject();
            // This payload names the account by user XML and app id, not by the email preference
            // the IMAP calls send.
            jsonData.put("username", settings.getUserXml());
            jsonData.put("appId", settings.getAppIdValue());

            String encryptedData = aes.encrypt(jsonData.toString(), key);

            JSONObject requestParams = new JSONObject();
            requestParams.put("challengeResponse", base64EncodedRandomSeed);
            requestParams.put("payload", encryptedData);
            requestParams.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            String urlWithQuery = baseUrl + MyApplication.getInstance().buildQueryString(requestParams);

            AsyncTask<String, Integer, String> task = new ServerRequestTask(context, urlWithQuery, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            setLoadingState(STATE_FAILED);
                            return;
                        }


                        result = aes.decrypt(result, key);
                        Gson jsonConverter = new Gson();

                        // apiResponse stays null until this line runs once, so getApiResponse
                        // returns null before the first successful fetch.
                        apiResponse = jsonConverter.fromJson(result, ApiResponse.class);
                        pager.getAdapter().notifyDataSetChanged();
                        MyApplication.getInstance().setSession(context, apiResponse);

                        // This may call refreshBottomState, which either opens the fingerprint
                        // prompt or rebuilds the spinner and pager after each successful fetch.
                        updateScannerPopupVisibility();

                        setLoadingState(STATE_LOADED);
                    } catch (Exception e) {
                        // A decrypt or parse failure also lands here; result then holds either the
                        // raw reply or the decrypted text, whichever it was when the failure
                        // happened, and that text appears in the toast.
                        setLoadingState(STATE_FAILED);
                        e.printStackTrace();
                        Toast.makeText(context, "(KA-4041) " + result, Toast.LENGTH_SHORT).show();
                    }
                }
            }, false, (settings.getSecureFlagInt() == 1), true);
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            setLoadingState(STATE_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * Shows rlShowOtp only when show_scanner_popup is true in the sp preferences and
     * AppConstants.isFirstRun is still true; a verified PIN in onActivityResult and
     * onSecurityResult both clear isFirstRun.
     */
    private void updateScannerPopupVisibility() {
        SharedPreferences pref = context.getSharedPreferences("sp", MODE_PRIVATE);
        if (pref.getBoolean(getString(R.string.show_scanner_popup), false) && AppConstants.isFirstRun) {
            setRelOtpVisible(true);
        } else {
            setRelOtpVisible(false);
        }
    }

    /**
     * Every visibility change also calls refreshBottomState, so this call decides between opening
     * the fingerprint prompt and rebuilding the spinner.
     */
    private void setRelOtpVisible(boolean visible) {
        rlShowOtp.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshBottomState();
    }

    /**
     * True when either the GPS or the network location provider is on.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * If any stored account has a non-empty string preference under its user XML, the same
     * preference that hides the OTP in updateOtpDisplay, a dialog asks the user to press refresh
     * and its accept icon restarts HomeActivity in a new task. Otherwise a loading dialog stays up
     * while IpAddressReporter runs its check and hands the result to handleQueryResult. It reads
     * its own local account list from the database, not the field.
     */
    private void showLoginRequest() {
        boolean requestReceived = false;
        ArrayList<AppSettings> accounts = AuthPushDbHelper.getInstance(context).getAllCredentials();
        for (int i = 0; i < accounts.size(); i++) {
            String fullName = MyApplication.getInstance().getStringPref(accounts.get(i).getUserXml(), context);
            // The loop keeps going after a match; one non-empty entry is enough to choose the
            // dialog.
            if (!fullName.isEmpty()) {
                requestReceived = true;
            }
        }
        if (requestReceived) {
            final PeriodDialog dialog = new PeriodDialog(context, 2);
            dialog.show();
            dialog.getHead().setText("Login Request Rejected");
            // The head text is set and then hidden, so only the sub-heading shows; the deny icon
            // likewise gets a listener but is hidden, leaving accept as the only action.
            dialog.getHead().setVisibility(View.GONE);
            dialog.getSubHead().setText(context.getResources().getString(R.string.pressrefreshacceptdeny));
            dialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getDenyIcon().setVisibility(View.GONE);
            dialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MyApplication.getInstance().startActivityNewTask(context, HomeActivity.class, null);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            final LoadingDialog dialog = new LoadingDialog(context);
            dialog.show();
            // The check uses the application context, and its callback checks the dialog and
            // context before using them.
            new IpAddressReporter(context.getApplicationContext()).startIpCheck(new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (context != null) {
                            MyApplication.getInstance().handleQueryResult(context, result, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Formats the current moment with the given pattern in the named time zone.
     * TimeZone.getTimeZone falls back to GMT for an id it does not recognize, and the formatter
     * uses the default locale.
     */
    public static String formatDateInZone(String zoneId, String format) {
        TimeZone tz = TimeZone.getTimeZone(zoneId);
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(tz);
        return formatter.format(date);
    }

    /**
     * Handles both PIN on and PIN off from the Security Mode dialog. With Finger Protect on and a
     * PIN stored, SetPin opens with request 20, whose OK result clears the PIN and Finger Protect
     * flags. With Finger Protect on and no PIN, the fingerprint prompt runs with
     * ACTION_ENABLE_PIN, after which onSecurityResult opens SetPin with request 11. With Finger
     * Protect off, SetPin opens with setPinExtra true and request 28.
     */
    private void startPinSetup() {
        if (MyApplication.getInstance().getBoolPref(getString(R.string.show_scanner_popup), context)) {
            if (MyApplication.getInstance().getBoolPref(SetPin.setPinExtra, context)) {
                Intent goToPin = new Intent(context, SetPin.class);
                goToPin.putExtra(SetPin.setPinExtra, false);
                startActivityForResult(goToPin, 20);
            } else {
                SettingActivity.awaitingAuth = true;
                SettingActivity.pendingAction = SettingActivity.ACTION_ENABLE_PIN;
                getPinHelper().show();
                SettingActivity.awaitingAuth = false;
            }
        } else {
            Intent goToPin = new Intent(context, SetPin.class);
            goToPin.putExtra(SetPin.setPinExtra, true);
            startActivityForResult(goToPin, 28);
        }
    }

    /**
     * Asks for both location permissions under REQUEST_LOCATION_PERMISSION; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public ArrayList<ReprovisionInfo> getAccountList() {
        // Returns the accountList field, which no method in this class assigns.
        return accountList;
    }

    ArrayList<ReprovisionInfo> accountList;

    /**
     * Redraws the OTP card for the current account on every tick of the refresh loop. When no
     * string preference is stored under the account's user XML, it generates the OTP from the
     * account's seed and counter and shows it with the copy button; when one is stored, it shows
     * dashes in red and offers tv_refresh instead. Any exception leaves dashes and the text
     * Expired!.
     */
    private void updateOtpDisplay() {
        AppSettings settings = MyApplication.getInstance().getCurrentAccount(context);
        tvDomainName.setText(settings.getDomainName() + "-" + settings.getApplication());
        try {
            if (MyApplication.getInstance().getStringPref(settings.getUserXml(), context).isEmpty()) {
                // generateOtp returns an array: element 0 is the code, and elements 1 and 2 are
                // joined with a space to form the seconds label.
                final String[] otp = AppUtilityHelper.generateOtp(context, settings.getSeed(), String.valueOf(settings.getCounter()));
                tvOtp.setText(otp[0]);
                tvSeconds.setText(otp[1] + " " + otp[2]);
                // The listener is replaced on every tick and captures that tick's otp array, so a
                // tap copies the code shown at that moment.
                imgCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = otp[0];
                        // Below SDK 11 the older text ClipboardManager is used; newer versions put
                        // a plain-text ClipData on the clipboard. The code is trimmed in both
                        // cases.
                        if (Build.VERSION.SDK_INT < 11) {
                            ClipboardManager clipboard = (ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(text.trim());

                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clip = android.content.ClipData.newPlainText("label", text.trim());
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(context, "OTP Copied to Clipboard.", Toast.LENGTH_LONG).show();
                    }
                });

                tvOtp.setTextColor(context.getResources().getColor(R.color.white_color));
                tvSeconds.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the view's space, so the card layout does not
                // shift as the views swap.
                tvRefresh.setVisibility(View.INVISIBLE);
                imgCopy.setVisibility(View.VISIBLE);
                tvOtp.setVisibility(View.VISIBLE);
            } else {
                tvOtp.setText("------");
                tvOtp.setTextColor(context.getResources().getColor(R.color.red_color));
                tvSeconds.setText("");
                tvSeconds.setVisibility(View.INVISIBLE);
                tvRefresh.setVisibility(View.VISIBLE);
                imgCopy.setVisibility(View.INVISIBLE);
                tvOtp.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvOtp.setText("------");
            tvSeconds.setText("Expired!");
        }
    }

    /**
     * View fields filled by bindViews in onCreate; the methods below use them without null checks,
     * so bindViews must run before any of them.
     */
    TextView tvSeconds, tvRefresh;
    ImageView imgCopy;
    TextView tvSuffix;
    Spinner spnUsername;
    ImageView imgAddAccount;
    ImageButton leftNav, rightNav;
    ViewPager pager;
    TabLayout tabLayout;
    LinearLayout llBelowHeader, llExceptBottomSheet;
    RelativeLayout relOtp;
    RelativeLayout bottomSheet;
    /**
     * Set in setListeners; onBackPressed and onPageSelected check it for null.
     */
    BottomSheetBehavior bottomSheetBehavior;
    ProgressBar progressBar;
    TextView tvConSupport;
    TextView tvSecurity;
    Button btnRefresh;
    LinearLayout llPull;
    LinearLayout llLaunchMail;
    LinearLayout llClockSync;
    LinearLayout llImap;
    FrameLayout frameContainer;
    FloatingActionButton chatFab;
    RelativeLayout rlShowOtp;
    RelativeLayout relBottomBtn;
    TextView tvDomainName;
    TextView tvOtp;


    /**
     * Sets up the shared toolbar for this screen and shows the notification count. The count is
     * the size of dbHelper.getLogs called with an empty first argument, the time seven days ago in
     * epoch milliseconds as a string, the type notification_count and the current account's user
     * name. The views are looked up again on each call, and their handlers open the drawer, share
     * the app or open NotificationLog.
     */
    private void refreshToolbarAndCount() {
        AuthPushDbHelper dbHelper = AuthPushDbHelper.getInstance(getApplicationContext());
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());

        Calendar cal = Calendar.getInstance();
        // Subtracting 7 from DAY_OF_MONTH rolls back across month boundaries, for example day 3
        // becomes day 26 when the previous month has 30 days.
        cal.add(Calendar.DAY_OF_MONTH, -7);
        long todate = cal.getTime().getTime();
        String key = MyApplication.getInstance().getCurrentAccount(context).getUsrName();
        int notificationCount = dbHelper.getLogs("", todate + "", "notification_count", key).size();
        headerTitle = findViewById(R.id.toolbar_left_tv);
        headerImage = findViewById(R.id.toolbar_center_img);
        headerSubtitle = findViewById(R.id.toolbar_right_tv);
        headerSummary = findViewById(R.id.total_count);
        headerIcon = findViewById(R.id.bell_icon);
        headerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_black, 0, 0, 0);
        headerSubtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_share_24, 0, 0, 0);
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(activity, "drawer_action");
            }
        });
        headerTitle.setText("Home");
        headerSummary.setText(notificationCount + "");

        headerTitle.setVisibility(View.VISIBLE);
        headerSubtitle.setVisibility(View.VISIBLE);
        headerIcon.setVisibility(View.VISIBLE);
        headerSummary.setVisibility(View.VISIBLE);

        headerSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PackageInfo packageInfo = null;
                    packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "" + context.getResources().getString(R.string.app_name);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                            shareBody);
                    // The shared text is a store page URL built from packageInfo.packageName,
                    // which is this app's own package.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageInfo.packageName);
                    startActivity(Intent.createChooser(sharingIntent, "Share app via"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(activity, NotificationLog.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Opens the Manage IMAP dialog with the server's answer as the ResultInfo success flag and
     * keeps it in activeDialog so dismissActiveDialog can close it.
     */
    private void showImapDialog(boolean state) {
        ResultInfo resultInfo = new ResultInfo("Manage IMAP", MODE_MANAGE_IMAP);
        resultInfo.setSuccess(state);
        activeDialog = new SupportSettingsDialog(context, resultInfo, new OptionSelectListener() {
            @Override
            public void onOptionSelected(String value) {
                if (value.equalsIgnoreCase(SupportSettingsDialog.BIO_ON_VALUE)) {
                } else if (value.equalsIgnoreCase(SupportSettingsDialog.BIO_OFF_VALUE)) {
                }
            }
        });
        activeDialog.show();
    }

    /**
     * Shows the thank-you dialog only when exactly one account is stored; with none or several,
     * nothing appears.
     */
    private void showRegisteredPopup() {
        if (accounts.size() == 1) {
            final ThankYouDialog dialog = new ThankYouDialog(context, 1);
            dialog.show();
            dialog.getHead().setText("THANK YOU!");
            dialog.getSubHead().setText("You are registered with us.");
            dialog.getOkText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getHead().setTextColor(context.getResources().getColor(R.color.fonts_blue_color));
        }
    }

    @Override
    public void onAccountAction(ActivatedDeviceFragment frag, int action, ActivatedDevice account, int index) {
        // Action 0 on an activated device goes to showDeleteDialog with 1 as the second argument,
        // the device and its list index; other actions are ignored.
        if (action == 0) {
            showDeleteDialog(frag.getContext(), 1, account, index);
        }
    }

    @Override
    public void onDeviceAction(HelpVideosFragment frag, int action, Marker device) {
    }



    @Override
    public void onAccountAction(byte[] payload) {
        // The fingerprint result arrives here as bytes and is passed to onSecurityResult, where
        // SettingActivity.pendingAction, not the bytes, decides what happens.
        onSecurityResult(payload);
    }

    public void dismissActiveDialog() {
        // Closes activeDialog only if it exists and is showing, so repeated calls change nothing.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }

    @Override
    public ApiResponse getApiResponse() {
        if (apiResponse == null) {
            return null;
        } else {
            return apiResponse;
        }
    }

    /**
     * Looks up every view from activity_home_appbar; it must run after setContentView and before
     * any other setup, or the fields stay null.
     */
    public void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        bottomSheet = findViewById(R.id.bottomsheet);
        tvConSupport = findViewById(R.id.tv_consupport);
        tvSecurity = findViewById(R.id.tv_security);
        llBelowHeader = findViewById(R.id.ll_belowheader);
        llExceptBottomSheet = findViewById(R.id.ll_exceptbottomsheet);
        progressBar = findViewById(R.id.pbbar);
        btnRefresh = findViewById(R.id.btn_refresh);
        relOtp = findViewById(R.id.rel_otp);
        leftNav = findViewById(R.id.left_nav);
        imgAddAccount = findViewById(R.id.add_account_extra);
        rightNav = findViewById(R.id.right_nav);
        rlShowOtp = findViewById(R.id.rl_showotp);
        relBottomBtn = findViewById(R.id.rel_bottom_btn);
        tvDomainName = findViewById(R.id.tv_domain_name);
        tvOtp = findViewById(R.id.tv_otp);
        tvSeconds = findViewById(R.id.tv_sec);
        tvRefresh = findViewById(R.id.tv_refresh);
        imgCopy = findViewById(R.id.img_copy);
        tvSuffix = findViewById(R.id.tv_suffix);
        spnUsername = findViewById(R.id.spn_username);
        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);

        llPull = findViewById(R.id.ll_pull);
        llLaunchMail = findViewById(R.id.ll_launchmail);
        llClockSync = findViewById(R.id.ll_clocksync);
        llImap = findViewById(R.id.ll_imap);
        chatFab = findViewById(R.id.chat);
    }

    /**
     * Creates the FingerprintLauncher on first use with the activity context and returns that same
     * one afterwards; getActionHandler returns it too.
     */
    public FingerprintLauncher getPinHelper() {
        if (pinHelper != null) {
            return pinHelper;
        }
        pinHelper = new FingerprintLauncher(context);
        return pinHelper;
    }

    @Override
    public FingerprintLauncher getActionHandler() {
        return getPinHelper();
    }

    /**
     * Dispatches results by request code. A verified PIN unlocks through onSecurityResult and a
     * cancelled verification closes the activity; 20 OK clears the PIN and Finger Protect flags;
     * 21 OK opens the fingerprint prompt for ACTION_ENABLE_FINGERPRINT; 23, 28 and 11 OK close the
     * active dialog, 28 and 11 with a toast. The checks are separate ifs, so a cancelled
     * verification both calls finish and reaches the final cancel branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if ((resultCode == Activity.RESULT_OK) && (requestCode == SetPin.REQUEST_CODE_PIN_VERIFY)) {
                // Clearing isFirstRun here means updateScannerPopupVisibility and
                // refreshBottomState stop asking for the fingerprint in this run.
                AppConstants.isFirstRun = false;
                onSecurityResult(null);
            }
            if ((resultCode == Activity.RESULT_CANCELED) && (requestCode == SetPin.REQUEST_CODE_PIN_VERIFY)) {
                finish();
            }
            if ((resultCode == Activity.RESULT_OK) && (requestCode == 20)) {
                MyApplication.getInstance().showToast(context, "PIN DISABLED");
                MyApplication.getInstance().putBooleanPref(SetPin.setPinExtra, false, context);
                // Two separate editors write to the sp preferences: the first commits
                // show_scanner_btn_option false and the second commits show_scanner_popup false,
                // the flag read by updateScannerPopupVisibility and refreshBottomState.
                SharedPreferences pref = context.getSharedPreferences("sp", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
                editor = context.getSharedPreferences("sp", MODE_PRIVATE).edit().
                        putBoolean(getString(R.string.show_scanner_popup), false);
                editor.commit();
                dismissActiveDialog();
            }
            if ((resultCode == Activity.RESULT_OK) && (requestCode == 21)) {
                SettingActivity.pendingAction = SettingActivity.ACTION_ENABLE_FINGERPRINT;
                SettingActivity.awaitingAuth = true;
                getPinHelper().show();
                SettingActivity.awaitingAuth = false;
            }
            if ((resultCode == Activity.RESULT_OK) && (requestCode == 23)) {
                dismissActiveDialog();
            }
            if ((resultCode == Activity.RESULT_OK) && (requestCode == 28)) {
                MyApplication.getInstance().showToast(context, "Pin set successfully");
                dismissActiveDialog();
            }
            if ((resultCode == Activity.RESULT_OK) && (requestCode == 11)) {
                MyApplication.getInstance().showToast(context, "Pin set successfully");
                dismissActiveDialog();
            }
            // Any cancelled result, whatever the request code, closes the active dialog.
            if (resultCode == Activity.RESULT_CANCELED) {
                dismissActiveDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded bottom sheet is collapsed first; only a later press, with the sheet no
        // longer expanded, goes back.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_consupport:
                // The Contact Support dialog is not stored in activeDialog, so dismissActiveDialog
                // cannot close it.
                ResultInfo info = new ResultInfo("Contact Support", MODE_CONTACT_SUPPORT);
                SupportSettingsDialog cDialog = new SupportSettingsDialog(context, info, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(String value) {
                    }
                });
                cDialog.show();
                break;
            case R.id.tv_security:
                ResultInfo securityInfo = new ResultInfo("Security Mode", MODE_SECURITY);
                activeDialog = new SupportSettingsDialog(context, securityInfo, new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(String value) {
                        // BIO_ON and BIO_OFF take the same path, because startFingerProtect reads
                        // the stored flag to decide on or off; in the same way both PIN values go
                        // to startPinSetup, which reads the stored state itself. The dialog is
                        // dismissed once the chosen flow has started.
                        if (value.equalsIgnoreCase(SupportSettingsDialog.BIO_ON_VALUE)) {
                            fingerProtectPending = true;
                            startFingerProtect();
                        } else if (value.equalsIgnoreCase(SupportSettingsDialog.BIO_OFF_VALUE)) {
                            fingerProtectPending = true;
                            startFingerProtect();
                        } else if (value.equalsIgnoreCase(SupportSettingsDialog.PIN_ON_VALUE)) {
                            startPinSetup();
                        } else if (value.equalsIgnoreCase(SupportSettingsDialog.PIN_OFF_VALUE)) {
                            startPinSetup();
                        }
                        activeDialog.dismiss();
                    }
                });
                activeDialog.show();
                break;

            case R.id.btn_refresh:
                AppSettings currentAccount = MyApplication.getInstance().getCurrentAccount(context);
                // The loading state hides the pager and arrows until fetchManageAccount sets
                // STATE_LOADED or STATE_FAILED.
                setLoadingState(STATE_LOADING);
                fetchManageAccount(currentAccount);
                break;

            case R.id.tv_refresh:
                Bundle bundle = new Bundle();
                // The bundle carries IS_UPDATE_KEY true; which screen receives it depends on
                // AppConstants.isSyncEnabled.
                bundle.putBoolean(AppConstants.IS_UPDATE_KEY, true);
                if (!AppConstants.isSyncEnabled) {
                    MyApplication.getInstance().startActivityNewTask(context, UpdateSeedActivity.class, bundle);
                } else {
                    MyApplication.getInstance().startActivityNewTask(context, RegisterActivityUsingQR.class, bundle);
                }
                break;
            // The add-account icon and the bottom button open the same screen, chosen by
            // isSyncEnabled.
            case R.id.add_account_extra:
                if (!AppConstants.isSyncEnabled) {
                    MyApplication.getInstance().startActivityNewTask(context, ActivityForm.class, null);
                } else {
                    MyApplication.getInstance().startActivityNewTask(context, RegisterActivityUsingQR.class, null);
                }
                break;
            case R.id.rel_bottom_btn:
                if (!AppConstants.isSyncEnabled) {
                    MyApplication.getInstance().startActivityNewTask(context, ActivityForm.class, null);
                } else {
                    MyApplication.getInstance().startActivityNewTask(context, RegisterActivityUsingQR.class, null);
                }
                break;
            case R.id.ll_pull:
                MyApplication.getInstance().startActivityNewTask(context, PullActivity.class, null);
                break;
            case R.id.ll_launchmail:
                // Needs both location permissions and an enabled provider; the stored public IP
                // string in sp is cleared before showLoginRequest. Without the permissions,
                // showExitDialog is shown, and its OK button requests them.
                if (hasLocationPermission()) {
                    if (isLocationEnabled()) {
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("sp", MODE_PRIVATE).edit();
                        editor.putString(getString(R.string.publicip), "");
                        editor.commit();
                        String publicAddress = context.getSharedPreferences("sp", Context.MODE_PRIVATE)
                                .getString(context.getString(R.string.publicip), "");
                        showLoginRequest();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Please turn on your location...", Toast.LENGTH_LONG).show();
                        // With location off, the system location settings screen opens and the
                        // user has to tap the row again after turning it on.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                } else {
                    showExitDialog();
                }
                break;
            case R.id.ll_clocksync:
                syncClock();
                break;
            case R.id.ll_imap:
                checkImapStatus();
                break;
        }

    }

    /**
     * Request code shared by requestLocationPermission and onRequestPermissionsResult; it must
     * stay different from the notification request 101.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 44;

    /**
     * Sets up the screen in a fixed order: layout, context fields, an IP check, view binding,
     * listeners, then initData. It also asks Firebase for the instance token and wires the chat
     * button to open ChatBotWeb.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_appbar);
        activityInstance = this;
        // context and activity must be set before bindViews, setListeners and initData, which all
        // use them.
        context = this;
        activity = this;
        // Runs before bindViews and passes a null callback, so no result of this check is handled
        // here.
        new IpAddressReporter(context).startIpCheck(null);
        bindViews();
        setListeners();

        initData();
        FirebaseInstanceId.getInstance().getToken();
        chatFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ChatBotWeb.class);
                startActivity(intent);
            }
        });

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions skip the request; the answer for code 101 is not handled in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        101);
            }
        }
    }

    /**
     * Removing the pending callback stops the OTP runnable from posting itself again after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * When the running activity receives a new intent, setIntent keeps getIntent current and
     * initData reloads the accounts and data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    /**
     * Mirrors onResume: the newmsg receiver is unregistered directly, while errors from removing
     * the local OTP receiver are caught and printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(newMessageReceiver);
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(otpUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads both permissions from the system instead of trusting grantResults, then repeats the
     * ll_launchmail flow: with location on, clears the stored public IP and calls
     * showLoginRequest, otherwise opens location settings. A denial, or any other request code,
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions must be granted, as ll_launchmail requires; approximate location alone
        // is not enough.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0) {
            if (hasLocationPermission()) {
                if (isLocationEnabled()) {
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("sp", MODE_PRIVATE).edit();
                    editor.putString(getString(R.string.publicip), "");
                    editor.commit();
                    String publicAddress = context.getSharedPreferences("sp", Context.MODE_PRIVATE)
                            .getString(context.getString(R.string.publicip), "");
                    showLoginRequest();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please turn on your location...", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Each resume registers both receivers, sets rlShowOtp's visibility, starts a new
     * fetchManageAccount and redraws the toolbar; together with the performClick in initData, a
     * fresh launch issues two fetches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(otpUpdateReceiver, new IntentFilter(AppConstants.OTP_CHANGED_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While show_scanner_popup is true and isFirstRun is still true, this can open the
        // fingerprint prompt through refreshBottomState.
        updateScannerPopupVisibility();
        fetchManageAccount(MyApplication.getInstance().getCurrentAccount(context));
        registerReceiver(newMessageReceiver, new IntentFilter("newmsg"));
        refreshToolbarAndCount();
    }

    @Override
    public void updateCountryPolicy(Context context, int action, ArrayList<CountryPolicy> items, ArrayList<AllowedCountryItem> allowedCountryPolicies) {
        // Action 0 forwards the country policy list to showDeleteDialog with 0 as the second and
        // fourth arguments; other actions are ignored.
        if (action == 0) {
            showDeleteDialog(context, 0, items, 0);
        }
    }

    /**
     * Runs when a fingerprint prompt succeeds (onAccountAction) and after request 455 returns
     * OK; SettingActivity.pendingAction decides what the success means. 55 opens SetPin to create
     * a PIN, 56 and 57 turn Finger Protect on, 58 turns it off. Each is reset to 0 at the end, so
     * a later unlock does not repeat it.
     */
    public void onSecurityResult(byte[] output) {
        // Any successful verification hides rlShowOtp and clears isFirstRun, whatever action is
        // pending, so later calls to updateScannerPopupVisibility keep it hidden.
        rlShowOtp.setVisibility(View.GONE);
        AppConstants.isFirstRun = false;
        // ACTION_ENABLE_PIN opens SetPin with setPinExtra true and request 11, whose OK result
        // shows the PIN-set toast and closes the dialog.
        if (SettingActivity.pendingAction == SettingActivity.ACTION_ENABLE_PIN) {
            Intent goToPin = new Intent(context, SetPin.class);
            goToPin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goToPin.putExtra(SetPin.setPinExtra, true);
            startActivityForResult(goToPin, 11);

        } else if (SettingActivity.pendingAction == SettingActivity.ACTION_ENABLE_FINGERPRINT) {
            // ACTION_ENABLE_FINGERPRINT, reached after the PIN check of request 21, clears the PIN
            // flag and turns Finger Protect on with the same preference writes as
            // ACTION_FINGERPRINT_ON.
            MyApplication.getInstance().putBooleanPref(SetPin.setPinExtra, false, context);
            SharedPreferences pref = context.getSharedPreferences("sp", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
            editor = context.getSharedPreferences("sp", MODE_PRIVATE).edit().
                    putBoolean(getString(R.string.show_scanner_popup), true);
            editor.commit();
            dismissActiveDialog();
            MyApplication.getInstance().showToast(context, "Finger Protect turned on successfully");

        } else {
            // Both branches clear the PIN flag and show_scanner_btn_option; they differ only in
            // the toast and in whether show_scanner_popup is written true or false.
            if (SettingActivity.pendingAction == SettingActivity.ACTION_FINGERPRINT_ON) {
                MyApplication.getInstance().showToast(context, "Finger Protect turned on successfully");
                MyApplication.getInstance().putBooleanPref(SetPin.setPinExtra, false, context);
                SharedPreferences pref = context.getSharedPreferences("sp", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
                editor = context.getSharedPreferences("sp", MODE_PRIVATE).edit().
                        putBoolean(getString(R.string.show_scanner_popup), true);
                editor.commit();

            } else if (SettingActivity.pendingAction == SettingActivity.ACTION_FINGERPRINT_OFF) {
                MyApplication.getInstance().showToast(context, "Finger Protect turned off successfully");
                MyApplication.getInstance().putBooleanPref(SetPin.setPinExtra, false, context);
                SharedPreferences pref = context.getSharedPreferences("sp", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(getString(R.string.show_scanner_btn_option), false).commit();
                editor = context.getSharedPreferences("sp", MODE_PRIVATE).edit().
                        putBoolean(getString(R.string.show_scanner_popup), false);
                editor.commit();
            }
            dismissActiveDialog();
        }
        SettingActivity.pendingAction = 0;
    }

    @Override
    public void onLogAction(FaqFragment frag, int action, Placeholder log) {
    }

    /**
     * Switches the pager area between three states. LOADING and LOADED break out of the switch and
     * reach the last line, which hides btnRefresh; FAILED returns early with btnRefresh visible,
     * and any other value returns without changing anything.
     */
    public void setLoadingState(int state) {
        switch (state) {
            case STATE_LOADING:
                pager.setVisibility(View.GONE);
                rightNav.setVisibility(View.GONE);
                leftNav.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;

            case STATE_LOADED:
                pager.setVisibility(View.VISIBLE);
                rightNav.setVisibility(View.VISIBLE);
                leftNav.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;

            case STATE_FAILED:
                pager.setVisibility(View.GONE);
                rightNav.setVisibility(View.GONE);
                leftNav.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);

                return;
            default:
                return;
        }
        btnRefresh.setVisibility(View.GONE);
    }

    @Override
    public void onFilterAction(LogsFragment fragToUpdate, int action, DeviceInfo sender) {

    }

    /**
     * With show_scanner_popup true and isFirstRun still true, opens the fingerprint prompt;
     * otherwise rebuilds the spinner, pager and OTP loop through setupAccountSpinner. It does not
     * set pendingAction, so when that is 0 the following onSecurityResult only hides rlShowOtp and
     * dismisses the active dialog.
     */
    public void refreshBottomState() {
        AppUtilityHelper utils = AppUtilityHelper.getInstance();
        SharedPreferences pref = context.getSharedPreferences("sp", MODE_PRIVATE);
        if (pref.getBoolean(getString(R.string.show_scanner_popup), false) && AppConstants.isFirstRun) {
            getPinHelper().show();
        } else {
            setupAccountSpinner();
        }
    }

    /**
     * Shows the dialog_exit layout when location permission is missing. Read more opens a
     * developer reference page in a browser; OK repeats the ll_launchmail check and requests both
     * permissions if they are still missing. The dialog closes after either button, and it can
     * also be cancelled.
     */
    void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
        TextView ok = dialog.findViewById(R.id.ok);
        TextView tv = dialog.findViewById(R.id.tv_msg);
        TextView readMore = dialog.findViewById(R.id.readMore);
        tv.setGravity(Gravity.START);
        ok.setText("Ok");
        tv.setTextColor(
                context.getResources().getColor(R.color.black_color));

        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://developer.android.com/reference/android/net/wifi/WifiManager#getConfiguredNetworks()");
                Intent webView = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webView);
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasLocationPermission()) {
                    if (isLocationEnabled()) {
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("sp", MODE_PRIVATE).edit();
                        editor.putString(getString(R.string.publicip), "");
                        editor.commit();
                        String publicAddress = context.getSharedPreferences("sp", Context.MODE_PRIVATE)
                                .getString(context.getString(R.string.publicip), "");
                        showLoginRequest();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Please turn on your location...", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                } else {
                    requestLocationPermission();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Keeps the arrow buttons and tab colors in step with the pager and records the selected page.
     * During a scroll, positions 0 and 1 show only the right arrow and later positions only the
     * left one. Positions 0 to 4 all get the same indicator and text colors, and any higher
     * position switches the indicator to another color.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            Log.d("position", " " + position + " , " + positionOffset + " , " + positionOffsetPixels);
            Log.d("hereeeeeeeee", "" + pager.getCurrentItem());
            // position is the leftmost visible page, so while moving between pages 1 and 2 it
            // stays 1 and only the right arrow shows until page 2 is fully in view.
            if (position <= 1) {
                leftNav.setVisibility(View.GONE);
                rightNav.setVisibility(View.VISIBLE);
            } else {
                leftNav.setVisibility(View.VISIBLE);
                rightNav.setVisibility(View.GONE);
            }


            if (position == 0 || position == 1 || position == 2 || position == 3 || position == 4) {
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#1F52EC"));
                tabLayout.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#1F52EC"));

            } else {
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#000000"));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int i) {
            if (bottomSheetBehavior != null) {
                int state = bottomSheetBehavior.getState();
            }
            // Read by setupAccountSpinner to restore this page after the pager adapter is
            // replaced.
            currentPage = i;
        }
    }

}
