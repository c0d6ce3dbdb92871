/*
 * Shows a pending push login request parsed from the intent's "Notification_Details" JSON and
 * sends the user's answer to a server, either an accept or deny decision or a request to trust the
 * current Wi-Fi network. onCreate binds the views, sets up the toolbar and parses the JSON into
 * fields, a PushRequest and the screen. onNewIntent repeats the parsing for a new intent. A tap on
 * accept, deny or the trust checkbox opens a PeriodDialog; confirming writes a local log row
 * through saveDecisionLog, then either sends at once or, when a stored preference asks for it,
 * first waits for a FingerprintLauncher or PIN result that handleScanResult routes by
 * pendingAction. Decisions go out AES-encrypted under a random key that is RSA-wrapped with the
 * server's public key, and trust requests go through IpAddressReporter.
 */
package com.velvaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.database.AuthPushDbHelper;
import app.dialog.LoadingDialog;
import app.dialog.PeriodDialog;
import app.core.listener.AccountActionListener;
import app.core.callback.ResultCallback;
import app.model.AppSettings;
import app.model.DeviceInfo;
import app.model.PushRequest;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.DateUtils;
import com.velvaza.utils.IpAddressReporter;
import com.velvaza.utils.Logger;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.velvaza.utils.fingerprint.FingerprintLauncher;

import org.json.JSONObject;

public class ExtraSecurityActivity extends BaseActivity implements View.OnClickListener, AccountActionListener {

    /**
     * Static, so every instance of this activity shares it. It holds the last parsed notification
     * and is read again by saveDecisionLog at decision time, so a newer intent replaces what an
     * older screen would log.
     */
    private static JSONObject notificationDetails = null;
    RelativeLayout checkboxLayout;
    ImageView toolbarCenterImage;
    TextView toolbarLeftText;
    private TextView userText, appNameText, ipText, deviceIpText, countryText, dateTimeText, accessMailText, helpText;
    private RelativeLayout acceptButton, denyButton;
    /**
     * Empty-string defaults let updateViews and validateData call trim and isEmpty even when
     * parsing stopped early and never assigned a value.
     */
    private String userName = "", pushToken = "", ipAddress = "", location = "", dateTime = "", lastLogin = "", appName = "", appId = "";
    /**
     * Tag stored in pendingAction while the scanner popup is open on the accept path;
     * handleScanResult compares against it to call acceptForHours.
     */
    private static final String EXTRA_SECURITY_DIALOG = "extrasecuritydialog";
    private PushRequest request = null;
    private FingerprintLauncher scannerPopup;
    private AppSettings serverConfig;
    private AuthPushDbHelper database;
    private PushRequest pendingRequestUnused;
    /**
     * Set just before a scanner popup is shown and never cleared afterwards, so a later scan or
     * PIN result repeats the last pending action.
     */
    private String pendingAction = "";
    private boolean flagUnused = false;
    private int pendingResult = -2;

    /**
     * Values sent as the "decision" field of the encrypted payload; the accept value also decides
     * whether a successful reply triggers refreshStatus.
     */
    public final String denyValue = "deny";

    public final String acceptValue = "accept";

    public final String promptValue = "prompt";
    private String className = getClass().getSimpleName();
    /**
     * Set by whichever button was tapped, before the confirmation dialog opens; the dialog's
     * listeners read this field later to choose both the wording and the branch.
     */
    public boolean accessGranted = false;
    /**
     * Tag stored in pendingAction on the trust-network path so handleScanResult calls
     * sendTrustNetworkRequest.
     */
    public final String trustNetworkValue = "trust_network";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.gov.in.R.layout.activity_extra_security);

        // Order matters: loadIntentData ends in updateViews, which writes into the TextViews that
        // bindViews must already have found.
        bindViews();
        setupToolbar();
        loadIntentData();
    }

    /**
     * Registers this activity as click listener for the mail text, help text and both buttons,
     * then wires the trust checkbox, which needs checkboxLayout assigned first.
     */
    public void bindViews() {
        userText = findViewById(com.gov.in.R.id.txt_user);
        appNameText = findViewById(com.gov.in.R.id.txt_appname);
        ipText = findViewById(com.gov.in.R.id.txt_ip);
        deviceIpText = findViewById(com.gov.in.R.id.txt_device_ip);
        countryText = findViewById(com.gov.in.R.id.txt_country);
        dateTimeText = findViewById(com.gov.in.R.id.txt_date_time);
        accessMailText = findViewById(com.gov.in.R.id.txt_access_mail);
        accessMailText.setOnClickListener(this);
        helpText = findViewById(com.gov.in.R.id.txt_help);
        helpText.setOnClickListener(this);
        denyButton = findViewById(com.gov.in.R.id.rel_deny_btn);
        denyButton.setOnClickListener(this);
        acceptButton = findViewById(com.gov.in.R.id.rel_accept_btn);
        acceptButton.setOnClickListener(this);
        checkboxLayout = findViewById(com.gov.in.R.id.checkbox);
        setupNetworkCheck();
    }

    /**
     * JSONObject.getString throws JSONException when a key is missing, so a notification without
     * "User", "IP", "Date" or "AppName" jumps to the catch; request, the screen and any field
     * after the failing key keep their earlier values. "appId", "city" and "country" use optString
     * and default to "".
     */
    private void loadIntentData() {
        try {
            final String notificationJson = getIntent().getStringExtra("Notification_Details");
            notificationDetails = new JSONObject(notificationJson);

            userName = notificationDetails.getString("User") != null ? notificationDetails.getString("User") : "";
            ipAddress = notificationDetails.getString("IP") != null ? notificationDetails.getString("IP") : "";
            appId = notificationDetails.optString("appId", "") != null ? notificationDetails.optString("appId", "") : "";
            // Builds the location from whichever parts are non-empty: city "Lyon" and country
            // "France" give "Lyon,France", city only gives "Lyon," with a trailing comma, country
            // only gives "France", and neither gives "".
            StringBuilder locationBuilder = new StringBuilder();
            if (notificationDetails.optString("city", "") != null && !notificationDetails.optString("city", "").isEmpty()) {
                locationBuilder.append(notificationDetails.optString("city", "") + ",");
            }
            if (notificationDetails.optString("country", "") != null && !notificationDetails.optString("country", "").isEmpty()) {
                locationBuilder.append(notificationDetails.optString("country", ""));
            }
            if (locationBuilder.toString() != null) {
                location = "" + locationBuilder.toString();
            }

            if (notificationDetails.getString("Date") != null) {
                dateTime = notificationDetails.getString("Date");
                // Only the displayed copy is reformatted; saveDecisionLog reads the raw "Date"
                // from the JSON again.
                dateTime = DateUtils.formatDate(dateTime);
            }

            if (notificationDetails.getString("AppName") != null) {
                appName = notificationDetails.getString("AppName");
            }
            // Built only after every required key parsed; sendTrustNetworkRequest refuses to send
            // while it is still null.
            request = new PushRequest();
            request.setAppId(appId);
            request.setAppName(appName);
            request.setDate(dateTime);
            request.setUser(userName);
            request.setOrganization(pushToken);
            request.setMyLocation(location);
            request.setIp(ipAddress);
            // Reached only when parsing succeeded, so a failed parse leaves the views showing the
            // previous request or nothing.
            updateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no items the left text gets no icon, a listener that does nothing and no title;
     * otherwise it shows a home icon, goes back on tap and reads "Extra Security". items is not
     * declared in this class.
     */
    private void setupToolbar() {
        toolbarLeftText = findViewById(com.gov.in.R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(com.gov.in.R.id.toolbar_center_img);

        if (items == null || items.size() == 0) {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(com.gov.in.R.drawable.ic_baseline_home_24, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            toolbarLeftText.setText("Extra Security");
        }
    }

    /**
     * The parsed user name is thrown away and rebuilt from items: two entries resolving to "alice"
     * and "bob" give "alice,bob". With items null or empty it stays "", which validateData later
     * rejects with "No Name".
     */
    private void updateViews() {
        String users = "";
        userName = userName.trim();
        userName = "";

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (userName.isEmpty()) {
                    userName = MyApplication.getInstance().resolveUsername(context, items.get(i).getUserXml());
                } else {
                    userName = userName + "," + MyApplication.getInstance().resolveUsername(context, items.get(i).getUserXml());
                }
            }
        }


        pushToken = pushToken.trim();

        ipAddress = ipAddress.trim();
        if (ipAddress.startsWith(",")) {
            if (ipAddress.length() > 1) {
                ipAddress = ipAddress.substring(1);
            } else {
                ipAddress = "";
            }
        }

        if (ipAddress.endsWith(",")) {
            if (ipAddress.length() > 1) {
                ipAddress = ipAddress.substring(0, ipAddress.length() - 1);
            } else {
                ipAddress = "";
            }
        }

        dateTime = dateTime.trim();

        // Set to UI
        userText.setText(userName);
        appNameText.setText(appName);
        deviceIpText.setText(ipAddress);
        countryText.setText(location);
        dateTimeText.setText(dateTime);
    }

    /**
     * Accept and deny differ only in the accessGranted value and the toast text. validateData runs
     * before the network check, so its toasts win when both would fail.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.gov.in.R.id.rel_accept_btn:
                if (!validateData()) return;
                accessGranted = true;
                if (IpAddressReporter.isNetworkAvailable(context)) {
                    handleAccess(accessGranted);
                } else {
                    Toast.makeText(context, " (KA-4084) Please check your internet connection", Toast.LENGTH_LONG).show();
                }
                break;

            case com.gov.in.R.id.rel_deny_btn:
                if (!validateData()) return;
                accessGranted = false;
                if (IpAddressReporter.isNetworkAvailable(context)) {
                    handleAccess(accessGranted);
                } else {
                    Toast.makeText(context, "(KA-4083) Please check your internet connection", Toast.LENGTH_LONG).show();
                }
                break;

            case com.gov.in.R.id.txt_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;

        }

    }

    /**
     * Each check stops at the first failure with its own toast. The network test fails only when
     * an active connection exists and is not Wi-Fi; with no active network, or on Wi-Fi, the check
     * passes. The date is read from the TextView that updateViews filled, not from the dateTime
     * field.
     */
    private boolean validateData() {
        final ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connManager
                .getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                Toast.makeText(context, "You are already in secure location", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (userName.isEmpty()) {
            Toast.makeText(context, "No Name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (ipAddress.isEmpty()) {
            Toast.makeText(context, "No IP", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (location.isEmpty()) {
            Toast.makeText(context, "No Location", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (dateTimeText.getText().toString().isEmpty()) {
            Toast.makeText(context, "No Date Time", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Just opens the confirmation dialog; the branch taken later depends on the accessGranted
     * field, not on this argument.
     */
    private void handleAccess(boolean isAccepted) {

        showAccessDialog();

    }

    /**
     * The accept icon dismisses the dialog and acts on accessGranted: an accept either opens the
     * scanner popup with pendingAction set or calls acceptForHours directly, and a deny is logged
     * with result 0 and sent at once, with no scanner step. The deny icon only dismisses, so
     * nothing is logged or sent.
     */
    private void showAccessDialog() {
        final PeriodDialog periodDialog = new PeriodDialog(context, 2);
        periodDialog.show();
        periodDialog.getHead().setText("");
        if (accessGranted)
            periodDialog.getSubHead().setText("Are you sure you want to access  your email?");
        else
            periodDialog.getSubHead().setText("Are you sure you don't want to access  your email?");
        periodDialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (periodDialog != null)
                    periodDialog.dismiss();

                if (accessGranted) {
                    // Reads a boolean from the "sp" preferences under a key taken from a string
                    // resource; it defaults to false, so without that preference stored the
                    // scanner step is skipped.
                    if (getSharedPreferences("sp", MODE_PRIVATE).getBoolean(context.getResources().getString(com.gov.in.R.string.show_scanner_popup), false)) {
                        pendingAction = EXTRA_SECURITY_DIALOG;
                        scannerPopup = new FingerprintLauncher(context);
                        scannerPopup.show();
                    } else {
                        acceptForHours();
                    }
                } else {

                    // The log row is written before sending, so it exists even when the server
                    // call later fails or never starts.
                    saveDecisionLog(notificationDetails, 0, "Denied-for 8hrs");
                    sendDecision(accessGranted, denyValue);
                }

            }
        });

        periodDialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (periodDialog != null)
                    periodDialog.dismiss();
            }
        });

    }

    /**
     * Reached either straight from the dialog or through handleScanResult once the scanner or PIN
     * step succeeds; it always logs result 1 first.
     */
    private void acceptForHours() {
        saveDecisionLog(notificationDetails, 1, "Accepted for 8hrs");
        sendDecision(accessGranted, acceptValue);
    }

    /**
     * Needs a stored credential with a non-empty app IP; without it the activity goes back and
     * nothing is sent, though the caller has already logged the decision. The payload {"decision",
     * "ip"} is AES-encrypted under a key derived from a fresh 16-character random string, and that
     * same string is RSA-encrypted with the stored public key and Base64-encoded without line
     * breaks as challengeResponse, so the server can recover the key and read the payload.
     */
    private void sendDecision(boolean accessGranted, String decisionValue) {
        try {

            AppSettings apsettings = AuthPushDbHelper.getInstance(context).loadCurrentCredential();
            // The empty branch is the success path; only the else branch acts, leaving when the
            // credential or its IP is missing.
            if (apsettings != null && apsettings.getAppIp() != null && !apsettings.getAppIp().isEmpty()) {

            } else {
                onBackPressed();
                return;
            }
            JSONObject decisionJson = new JSONObject();
            decisionJson.put("decision", decisionValue);
            decisionJson.put("ip", ipAddress);

            String value = decisionJson.toString();
            // encrypt the payload and its key
            RsaHelper cipher = new RsaHelper();
            // New for every call, so each decision travels under its own AES key.
            String sessionKey = RandomStrings.randomAlphanumeric(16, null);
            AesCipher aesCipher = new AesCipher();
            String encryptedPayload = aesCipher.encrypt(value, AesCipher.sha256Prefix(sessionKey, 32));
            byte[] encryptedKey = cipher.encryptWithPublicKey(sessionKey, apsettings.getPublicKey());
            String challengeResponse = Base64.encodeToString(encryptedKey, Base64.NO_WRAP);

            String url = "";
            if (apsettings.getSecureFlagInt() == 0) {
                url = "http://" + apsettings.getAppIp() + ":" + apsettings.getAppPort() + "/mfid/requestSession_updateDeviceDecisionIpNew.action";
            }
            if (apsettings.getSecureFlagInt() == 1) {
                url = "https://" + apsettings.getAppIp() + ":" + apsettings.getAppPort() + "/mfid/requestSession_updateDeviceDecisionIpNew.action";
            }

            Logger.log(className, "doInBackground", url);
            // For flag values other than 0 or 1 the method returns silently: no request and no
            // toast.
            if (url.isEmpty()) return;

            JSONObject object = new JSONObject();
            object.put("challengeResponse", challengeResponse);
            object.put("payload", encryptedPayload);
            object.put("deviceId", MyApplication.getInstance().getDeviceId(context));

            // The encrypted fields and the device id travel as query parameters appended to the
            // URL; the body passed to execute below is only an empty JSON object.
            final String queryString = MyApplication.getInstance().buildQueryString(object);
            url = url + queryString;

            // The second boolean passed to ServerRequestTask is true exactly when the URL uses
            // https.
            AsyncTask<String, Integer, String> server = new ServerRequestTask(context, url, new ResultCallback() {
                @Override
                public void onResult(String result) {

                    // validateServerResponse gets the first look and can end handling on its own.
                    // After that, the connection-failure text and the listed exact error strings
                    // each show a coded toast and keep the screen open; a reply containing
                    // "success" shows a toast, refreshes status for accepts only and finishes;
                    // "RequestTimeOut" toasts and finishes; any other reply does nothing.
                    if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                        return;
                    }
                    if (result.equalsIgnoreCase(context.getResources().getString(com.gov.in.R.string.failedtoconnect))) {
                        Toast.makeText(context, "(KA-4077) " + context.getResources().getString(com.gov.in.R.string.failedtoconnect), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            if (result.equalsIgnoreCase("Please enter username"))
                                Toast.makeText(context, "(KA-4085) " + context.getResources().getString(com.gov.in.R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            else if (result.equalsIgnoreCase("Please enter Application Name"))
                                Toast.makeText(context, "(KA-4086) " + context.getResources().getString(com.gov.in.R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            else if (result.equalsIgnoreCase("device id is empty"))
                                Toast.makeText(context, "(KA-4087) " + context.getResources().getString(com.gov.in.R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            else if (result.equalsIgnoreCase("Please enter challenge"))
                                Toast.makeText(context, "(KA-4088) " + context.getResources().getString(com.gov.in.R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            else if (result.equalsIgnoreCase("Decryption failed"))
                                Toast.makeText(context, "(KA-4089) " + context.getResources().getString(com.gov.in.R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            else if (result.equalsIgnoreCase("Get Request Not Allowed"))
                                Toast.makeText(context, "(KA-4090) " + context.getResources().getString(com.gov.in.R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            else if (result.equalsIgnoreCase("error"))
                                Toast.makeText(context, "(KA-4091) " + context.getResources().getString(com.gov.in.R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            else if (result.equalsIgnoreCase("default/exception"))
                                Toast.makeText(context, "(KA-4092) " + context.getResources().getString(com.gov.in.R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                            else if (result.equalsIgnoreCase("User is not associated to PushToken")) {
                                Toast.makeText(context, "(KA-4093) " + context.getResources().getString(com.gov.in.R.string.not_associated_user), Toast.LENGTH_SHORT).show();
                            } else if (result.equalsIgnoreCase("Device not registered"))
                                Toast.makeText(context, "(KA-4094) " + context.getResources().getString(com.gov.in.R.string.device_not_registered), Toast.LENGTH_SHORT).show();
                            else if (result.contains("success")) {
                                // The exact-match errors are tested first, so a known error text
                                // never reaches this substring test.
                                Toast.makeText(context, context.getResources().getString(com.gov.in.R.string.updatedec_success), Toast.LENGTH_SHORT).show();
                                if (decisionValue.equalsIgnoreCase(acceptValue)) {
                                    MyApplication.getInstance().refreshStatus(context);
                                }
                                finish();
                            } else if (result.contains("RequestTimeOut")) {
                                Toast.makeText(context, "(KA-4095) " + context.getResources().getString(com.gov.in.R.string.req_timeout), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }, true, url.startsWith("https"), true);
            // The request data is already in the URL, so the argument here is just "{}".
            server.execute(new JSONObject().toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads every value again from the raw notification JSON, not from the edited fields, so the
     * stored user is the notification's "User" rather than the names shown on screen and the date
     * is unformatted. A missing "User", "IP", "Date" or "AppName", or a null JSON object, lands in
     * the outer catch and no row is written. The decision label goes into the organization field
     * and "Key" into the random-key field.
     */
    private void saveDecisionLog(JSONObject notificationDetails, int decision, String decisiontype) {

        try {

            String user_id = notificationDetails.getString("User") != null ? notificationDetails.getString("User").trim() : "";
            String ip = notificationDetails.getString("IP") != null ? notificationDetails.getString("IP").trim() : "";

            String mydate = "";

            if (notificationDetails.getString("Date") != null) mydate = notificationDetails.getString("Date").trim();

            String app_name = notificationDetails.getString("AppName") != null ? notificationDetails.getString("AppName").trim() : "";
            String org_name = notificationDetails.optString("Key", "") != null ? notificationDetails.optString("Key", "").trim() : "";
            String appid = notificationDetails.optString("appId", "") != null ? notificationDetails.optString("appId", "").trim() : "";

            String city_name = "";
            if (notificationDetails.optString("city", "") != null && !notificationDetails.optString("city", "").isEmpty()) {
                city_name = notificationDetails.optString("city", "").trim();
            }
            String country = "";
            if (notificationDetails.optString("country", "") != null && !notificationDetails.optString("country", "").isEmpty()) {
                country = notificationDetails.optString("country", "").trim();
            }

            // Unlike loadIntentData, no trailing comma is left: city "Lyon" alone gives "Lyon",
            // "Lyon" and "France" give "Lyon,France", and country alone gives "France".
            if (!city_name.isEmpty()) {
                if (!country.isEmpty()) {
                    city_name = city_name + "," + country;
                }
            } else {
                if (!country.isEmpty()) {
                    city_name = country;
                } else {
                    city_name = "";
                }
            }

            String pushQuery = "";
            // "PushQuery" is optional; this inner catch keeps a missing key from aborting the
            // whole log entry, leaving it "".
            try {
                if (notificationDetails.getString("PushQuery") != null) {
                    pushQuery = notificationDetails.getString("PushQuery");
                }
            } catch (Exception e) {
            }

            DeviceInfo deviceLog = new DeviceInfo();
            deviceLog.setUserName(user_id);
            deviceLog.setAppName(app_name);
            deviceLog.setOrganization(decisiontype);
            deviceLog.setDateTime(mydate);
            deviceLog.setRandomKey(org_name);
            deviceLog.setAppId(appid);
            deviceLog.setLocation(city_name);
            deviceLog.setResult(decision);
            deviceLog.setIpAddress(ip);
            deviceLog.setPushQuery(pushQuery);

            try {
                notificationDetails.has("Lastlogin");
                // If the date cannot be reformatted, the raw trimmed date is stored as the
                // formatted date instead.
                mydate = DateUtils.formatLastLogin(mydate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            deviceLog.setFormattedDate(mydate);

            AuthPushDbHelper.getInstance(this).insertLog(deviceLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A checkbox tap acts only with an active, connected network: a non-Wi-Fi connection shows a
     * toast and stops, Wi-Fi opens the trust dialog, and no connection does nothing at all.
     */
    public void setupNetworkCheck() {
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connManager
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        Toast.makeText(context, "You are already in secure location", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        showTrustNetworkDialog();
                    }

                }
            }
        });
    }

    /**
     * The dialog names the current Wi-Fi SSID; confirming logs "Always Trust" with result 1 before
     * the scanner or send step, and the deny icon only closes the dialog.
     */
    private void showTrustNetworkDialog() {
        String BSSID = "";
        String SSID = "";
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        wifiInfo.getMacAddress();
        if (wifiInfo.getBSSID() != null) BSSID = wifiInfo.getBSSID();
        if (wifiInfo.getSSID() != null) SSID = wifiInfo.getSSID();
        // strip the surrounding quotes of the SSID
        if (!SSID.isEmpty() && SSID.length() > 2) {
            // For example "\"Office\"" becomes Office. The first and last characters are removed
            // for any SSID longer than two characters, and shorter ones are left as they are.
            SSID = SSID.substring(1, SSID.length() - 1);
        }

        final PeriodDialog periodDialog = new PeriodDialog(context, 2);
        periodDialog.show();
        periodDialog.getHead().setText("Alert!");
        periodDialog.getSubHead().setText("Do you want to trust " + SSID + " as your trusted network?");
        periodDialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (periodDialog != null)
                    periodDialog.dismiss();
                saveDecisionLog(notificationDetails, 1, "Always Trust");
                checkScanAndSubmit();

            }
        });

        periodDialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (periodDialog != null)
                    periodDialog.dismiss();
            }
        });
    }

    /**
     * Uses the same preference as the accept path; with the scanner on, the send waits until
     * handleScanResult sees trustNetworkValue in pendingAction.
     */
    private void checkScanAndSubmit() {
        if (getSharedPreferences("sp", MODE_PRIVATE).getBoolean(context.getResources().getString(com.gov.in.R.string.show_scanner_popup), false)) {
            pendingAction = trustNetworkValue;
            scannerPopup = new FingerprintLauncher(context);
            scannerPopup.show();
        } else {
            sendTrustNetworkRequest();
        }
    }

    /**
     * The loading dialog is dismissed first in the callback whatever the reply. A null reply does
     * nothing; "success" toasts, refreshes status and finishes; "RequestTimeOut" toasts and
     * finishes; any other reply returns silently and the screen stays open. Without a parsed
     * request, nothing is sent and "Invalid Data" is shown.
     */
    private void sendTrustNetworkRequest() {

        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResult(String result) {
                if (loading != null) loading.dismiss();

                if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                    return;
                }


                if (result != null) {
                    if (result.contains("success")) {
                        Toast.makeText(context, context.getResources().getString(com.gov.in.R.string.updatedec_success), Toast.LENGTH_SHORT).show();
                        MyApplication.getInstance().refreshStatus(context);
                    } else if (result.contains("RequestTimeOut")) {
                        Toast.makeText(context, "(KA-4096) " + context.getResources().getString(com.gov.in.R.string.req_timeout), Toast.LENGTH_SHORT).show();
                    } else {
                        return;
                    }
                    finish();
                }

            }
        };

        if (request != null) {
            IpAddressReporter ipReporter = new IpAddressReporter(getApplicationContext());
            ipReporter.sendIpDetails("" + ipAddress, 1, 0, callback, request);
        } else {
            loading.dismiss();
            Toast.makeText(context, "(KA-4097) Invalid Data", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hands out the current scanner popup, or a new one when none was opened; that new one is not
     * stored, so each such call builds another.
     */
    @Override
    public FingerprintLauncher getActionHandler() {
        return getOrCreateScanner();
    }

    public FingerprintLauncher getOrCreateScanner() {
        return scannerPopup != null ? scannerPopup : new FingerprintLauncher(context);
    }

    /**
     * The scan bytes are not read; routing depends only on pendingAction. The two tags pick the
     * trust or accept path, and any other value, including the initial "", is itself sent as the
     * decision value.
     */
    public void handleScanResult(byte[] scan) {
        if (pendingAction.equalsIgnoreCase(trustNetworkValue)) {
            sendTrustNetworkRequest();
        } else if (pendingAction.equalsIgnoreCase(EXTRA_SECURITY_DIALOG)) {
            acceptForHours();
        } else {
            sendDecision(accessGranted, pendingAction);
        }
    }

    /**
     * A successful PIN verification stands in for a scan and is routed the same way with no scan
     * bytes; other request codes and cancelled results are ignored, and exceptions are printed and
     * swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == SetPin.REQUEST_CODE_PIN_VERIFY) {
                    handleScanResult(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because loadIntentData reads its extras through getIntent();
        // without it the old notification would be parsed again.
        setIntent(intent);
        loadIntentData();
    }

    /**
     * AccountActionListener callback for a finished scanner step; it just forwards the bytes to
     * the shared routing in handleScanResult.
     */
    @Override
    public void onAccountAction(byte[] scan) {
        handleScanResult(scan);
    }
}
