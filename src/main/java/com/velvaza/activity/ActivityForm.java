/*
 * Activates or revalidates a license in three steps: on create it fetches a server public key,
 * RSA-encrypts a random AES secret with it as a challenge, and loads an application list encrypted
 * under that secret. Submitting credentials sends them AES-encrypted with the challenge to get a
 * QR session, then switches to an OTP view that fills from an SMS consent flow or a local "OTP"
 * broadcast. Submitting the OTP hands the QR code to QrActivationTask, either directly or after a
 * second encrypted request under a fresh secret, and a success result opens HomeActivity in a
 * cleared task. aesKey, challengeBase64, serverPublicKey, applicationList and sessionResponse are
 * shared by all steps. Each request must send the challenge made from the current aesKey, because
 * its reply is decrypted with a key derived from that same aesKey.
 */
package com.velvaza.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.base.BaseActivity;
import app.core.callback.ResultCallback;
import app.model.DomainApp;
import app.model.NicAppList;
import app.model.QrLogin;
import app.ui.adapter.SpinnerAdapter;
import com.google.gson.Gson;

import com.velvaza.app.MyApplication;
import com.velvaza.receiver.MySMSBroadcastReceiver;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.AppPrefs;
import com.velvaza.utils.QrActivationTask;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.chaos.view.PinView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.gov.in.R;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is its own click and spinner listener, so one onClick switches on view ids for the
 * credential submit, OTP submit and resend, and onItemSelected tracks the chosen app.
 */
public class ActivityForm extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public static  String emptyDefault="";
    /**
     * Application id tied to the session. The value -1 matches the "Select Application"
     * placeholder inserted at list index 0. Both onItemSelected and findSelectedAppId overwrite
     * it.
     */
    private int selectedAppId = -1;
    private RelativeLayout userInfoLayout;
    RelativeLayout otpLayout;
    private EditText userNameField, passwordField, serverUrlField;
    private RelativeLayout submitLayout, submitOtpLayout;
    private TextView resendOtpView;
    private PinView otpPinView;
    private Spinner appSpinner;
    TextView headerText;
    ProgressDialog progressDialog;
    /**
     * Holds the 30-second resend delay thread so that onBackPressed can interrupt it.
     */
    Thread otpResendThread;
    /**
     * Last decrypted QR-session reply, set by requestQrCode and requestOtpWithPayload and read
     * when the OTP is submitted. OTP submission therefore relies on an earlier successful
     * credential request.
     */
    private QrLogin sessionResponse;
    /**
     * Stays null until fetchApplicationList parses a reply. The submit button treats null as the
     * signal to run the key exchange again.
     */
    private NicAppList applicationList;
    /**
     * aesKey is the 16-character random secret from which every request and reply key is derived.
     * challengeBase64 is that secret RSA-encrypted with the server key and Base64-encoded, so the
     * server can recover it. encryptedPayload is the last encrypted credential block.
     */
    private String aesKey = "", challengeBase64 = "", encryptedPayload = "";
    private AesCipher aesCipher = null;
    /**
     * Set from the launching intent. It picks the title, skips the mail account check on submit,
     * and is passed to QrActivationTask.
     */
    private boolean isRevalidation = false;
    private TextView titleText;
    CheckBox termsCheckBox;
    /**
     * Mirrors the checkbox through its listener. validateInput refuses to submit while this is
     * false.
     */
    boolean termsAccepted = false;
    TextView termsTextView;

    /**
     * QrActivationTask results end here. Only "success" or the updationsecurityparameters string
     * moves on, and clearing the task means back cannot return to this form. Any other result is
     * left without action here.
     */
    private void onReceive(String message) {
        if (message.equalsIgnoreCase("success")||message.equalsIgnoreCase(context.getString(R.string.updationsecurityparameters))) {
            MyApplication.getInstance().startActivityWithFlags(context,HomeActivity.class,null,Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * Reads the revalidation flag from the "bundle" extra and sets the title to match. When the
     * intent has no "bundle" extra, the previous flag is kept. A bundle without the key resets the
     * flag to false. Errors while reading are printed, and the title is still set from the current
     * flag.
     */
    private void updateTitle() {
        try {
            if (getIntent().hasExtra("bundle")) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                isRevalidation = bundle.getBoolean(AppConstants.IS_UPDATE_KEY, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isRevalidation) {
            titleText.setText("PLEASE ENTER YOUR EMAIL AND PASSWORD TO REVALIDATE YOUR LICENSE");
        } else {
            titleText.setText("PLEASE ENTER YOUR EMAIL AND PASSWORD TO ACTIVATE YOUR LICENSE");
        }
    }

    /**
     * Shows an indeterminate, non-cancelable dialog with a 60-second countdown. Each one-second
     * tick sets progress to the elapsed seconds, so 45000 ms remaining gives 15. When the
     * countdown ends, it toasts "Access Denied." and dismisses the dialog whatever state the
     * request is in.
     */
    private void showVerifyingDialog() {
        progressDialog = ProgressDialog.show(this, "", "Please Wait...\nwhile verifying your credentials.", true, false);
        progressDialog.show();
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                progressDialog.setProgress(Math.toIntExact((60000 - (millisUntilFinished)) / 1000));
            }
            public void onFinish() {
                Toast.makeText(context, "Access Denied.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Second step of the key exchange, called from fetchPublicKey with the Base64 RSA challenge.
     * The reply is the application list, AES-encrypted under the key derived from aesKey, so
     * aesKey must not change between the two calls.
     */
    private void fetchApplicationList(final String challenge) {
        try {
            // Build query string with challenge
            JSONObject params = new JSONObject();
            params.put("challenge", challenge);

            String baseUrl = "https://mfa.example/mfid/otp_getApplicationList.action";
            // The challenge travels as a query parameter built by buildQueryString. The request
            // body is only an empty JSON object.
            String queryString = MyApplication.getInstance().buildQueryString(params);
            String finalUrl = baseUrl + queryString;

            ServerRequestTask requestTask = new ServerRequestTask(context, finalUrl, new ResultCallback() {
                @Override
                public void onResult(String result) {

                    try {
                        // validateServerResponse decides first whether to go on. After that, an
                        // empty reply or the failedtoconnect text shows a prefixed toast and
                        // stops.
                        if(!MyApplication.getInstance().validateServerResponse(context,result)){
                            return;
                        }
                        if (result.isEmpty() || result.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToastWithPrefix(context,context.getResources().getString(R.string.failedtoconnect),"(KA-4047)");
                            return;
                        }

                        // Uses sha256Prefix(aesKey, 32), the same key derivation as every request
                        // in this class. A failure here or in parsing falls to the catch and
                        // leaves applicationList unchanged.
                        String decryptedJson = new AesCipher().decrypt(result, AesCipher.sha256Prefix(aesKey, 32));
                        applicationList = new Gson().fromJson(decryptedJson, NicAppList.class);

                        if (applicationList.getAppList() != null) {
                            // Prepends a placeholder with id -1, so spinner position 0 means
                            // nothing chosen and list positions line up with the lookups in
                            // onItemSelected.
                            applicationList.getAppList().add(0, new DomainApp("Select Application", -1));
                            SpinnerAdapter myAdapter = new SpinnerAdapter(context, applicationList);
                            appSpinner.setAdapter(myAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, "https://mfa.example".toLowerCase().startsWith("https"), true);
            requestTask.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each app name against applicationList.getNicApp(), ignoring case, using only the
     * text after the last "-", trimmed; for example "Mail Portal - ABC" yields "ABC". Names
     * without "-" never match. With no match it falls back to index 0, which is the -1 placeholder
     * when fetchApplicationList inserted it. The result also overwrites the selectedAppId field
     * and replaces any spinner choice.
     */
    private int findSelectedAppId() {
        int selectedIndex = -1;
        int index = 0;
        for (DomainApp domainApp : applicationList.getAppList()) {
            String appName = domainApp.getDomainAppName();
            if (appName.contains("-")) {
                int start = appName.lastIndexOf("-");
                appName = appName.substring(start + 1).trim();
                if (appName.equalsIgnoreCase(applicationList.getNicApp())) {
                    selectedIndex = index;
                    break;
                }
            }
            index++;
        }
        if (selectedIndex != -1) {
            selectedAppId = applicationList.getAppList().get(selectedIndex).getAppId();
        } else {
            selectedAppId = applicationList.getAppList().get(0).getAppId();
        }
        return selectedAppId;
    }

    /**
     * First step of the key exchange, run on create and again from submit while applicationList is
     * null. The reply is comma-separated, and its last field is taken as the server public key. A
     * fresh 16-character alphanumeric aesKey is RSA-encrypted with that key, Base64-encoded
     * without line breaks into challengeBase64, and passed to fetchApplicationList.
     */
    private void fetchPublicKey() {
        try {
            String url = "https://mfa.example/mfid/requestSession_getPublicKey.action";
            ServerRequestTask requestTask = new ServerRequestTask(context, url, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        if(!MyApplication.getInstance().validateServerResponse(context,result)){
                            return;
                        }
                        if (result.isEmpty() || result.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToastWithPrefix(context,context.getResources().getString(R.string.failedtoconnect),"(KA-4046)");
                            return;
                        }
                        try {
                            String[] keys = result.split(",");
                            if (keys == null || keys.length == 0) return;
                            // Every exchange replaces aesKey. From then on, replies are decrypted
                            // only under the key derived from the new secret.
                            aesKey = RandomStrings.randomAlphanumeric(16, null);
                            RsaHelper rsaHelper = new RsaHelper();
                            // Kept in a field because the OTP submit path, requestOtpWithPayload
                            // and QrActivationTask reuse the same server key.
                            serverPublicKey = keys[keys.length - 1];
                            byte[] encryptedChallenge = rsaHelper.encryptWithPublicKey(aesKey, serverPublicKey);
                            challengeBase64 = Base64.encodeToString(encryptedChallenge, Base64.NO_WRAP);
                            fetchApplicationList(challengeBase64);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, url.toLowerCase().startsWith("https"), true);
            requestTask.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives local broadcasts with action "OTP" and writes the "SMS" extra straight into the PIN
     * view, without passing it through parseOneTimeCode. It is registered in onResume and removed
     * in onPause.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("OTP")) {
                String message = intent.getStringExtra("SMS");
                otpPinView.setText(message);
            }
        }
    };

    /**
     * Parses the QR code text as XML through helper and reads, from the first "data" element, the
     * child text named by the first entry of the xmlDataTwo string array. onClick treats an empty
     * result as the case where the QR code goes straight to activation.
     */
    private String extractXmlValue(String encString) {
        NodeList nodeList = helper.parseXmlDocument(encString).getElementsByTagName("data");
        String[] xmlValues = context.getResources().getStringArray(R.array.xmlDataTwo);

        String rand = helper.getElementText((Element) nodeList.item(0), xmlValues[0]);
        helper.getElementText((Element) nodeList.item(0), xmlValues[1]);
        helper.getElementText((Element) nodeList.item(0), xmlValues[2]);

        return rand;
    }


    /**
     * Second request of the OTP path, used when the QR code carries an XML value. encString is
     * encrypted under the key derived from the freshly set aesKey and sent with the matching
     * challenge and qrCodeStatus true. On a decrypted "success" reply, its QR code goes to
     * QrActivationTask with the typed otp. Any other status is shown as a toast.
     */
    private void requestOtpWithPayload(String challenge,String encString,String otp){
        try{
            // The field is replaced here, so the callback below decrypts with this instance.
            aesCipher = new AesCipher();
            String decodedKey = AesCipher.sha256Prefix(aesKey, 32);
            String aesHashedPayload = aesCipher.encrypt(encString, decodedKey);

            JSONObject params=new JSONObject();
            params.put("payload", aesHashedPayload);
            params.put("challenge",challenge);
            params.put("qrCodeStatus",true);

            String baseUrl = "https://mfa.example/mfid/otp_getGenericQrCode.action";
            String queryParams = MyApplication.getInstance().buildQueryString(params);
            String fullUrl = baseUrl + queryParams;

            ServerRequestTask requestTask = new ServerRequestTask(context, fullUrl.trim(), new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        // An empty reply and the failedtoconnect text get different toast prefixes
                        // so the two cases can be told apart.
                        if(result.isEmpty()){
                            MyApplication.getInstance().showToastWithPrefix(context,context.getResources().getString(R.string.failedtoconnect),"(KA-4043)");
                            return;
                        }
                        if(result.equalsIgnoreCase(getString(R.string.failedtoconnect))){
                            MyApplication.getInstance().showToastWithPrefix(context,context.getResources().getString(R.string.failedtoconnect),"(KA-4044)");
                            return;
                        }
                        String decryptData = aesCipher.decrypt(result, AesCipher.sha256Prefix(aesKey, 32));
                        sessionResponse = new Gson().fromJson(decryptData, QrLogin.class);

                        if (sessionResponse.getStatus().equalsIgnoreCase("success")) {
                            QrActivationTask qrTask = new QrActivationTask(ActivityForm.this, new ResultCallback() {
                                @Override
                                public void onResult(String result) {
                                    onReceive(result);
                                }
                            },otp, isRevalidation,serverPublicKey);
                            qrTask.execute(sessionResponse.getQrCode());
                        } else {
                            Toast.makeText(ActivityForm.this, sessionResponse.getStatus(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, fullUrl.startsWith("https"), true);
            requestTask.execute(new JSONObject().toString());



        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends the credentials for a QR session. A JSON payload with username, appId, pwd and new_reg
     * "new" is AES-encrypted under the key derived from aesKey and sent with challengeBase64,
     * which must be the challenge made from that same aesKey. On success the resend link is hidden
     * and its 30-second timer started. A first request switches to the OTP view, while a resend
     * only clears the PIN.
     */
    private void requestQrCode(String username, String password, int appId, String appPrefixUrl, String appName, final boolean isResend) {
        try {
            aesCipher = new AesCipher();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        // The payload uses this value, recomputed from getNicApp, rather than the appId argument
        // or the spinner choice.
        int selectedAppId = findSelectedAppId();
        try {
            JSONObject payload = new JSONObject();
            payload.put("username", username);
            payload.put("appId", selectedAppId);
            payload.put("pwd", password);
            payload.put("new_reg", "new");
            String hashedKey=AesCipher.sha256Prefix(aesKey, 32);
            encryptedPayload = aesCipher.encrypt(payload.toString(), hashedKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject params=new JSONObject();
            params.put("payload",encryptedPayload);
            params.put("challenge",challengeBase64);

            String baseUrl = "https://mfa.example/mfid/otp_getQrCodeNew.action";
            String queryString = MyApplication.getInstance().buildQueryString(params);
            String finalUrl = baseUrl + queryString;

            ServerRequestTask requestTask = new ServerRequestTask(context, finalUrl, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        // Only validateServerResponse guards this reply before decryption. A
                        // failed decrypt or parse is caught and printed.
                        if(!MyApplication.getInstance().validateServerResponse(context,result)){
                            return;
                        }
                        String decryptData = aesCipher.decrypt(result, AesCipher.sha256Prefix(aesKey, 32));
                        sessionResponse = new Gson().fromJson(decryptData, QrLogin.class);
                        if (sessionResponse.getStatus().equalsIgnoreCase("success")) {
                            resendOtpView.setVisibility(View.INVISIBLE);
                            startResendTimer();
                            // A resend keeps the OTP view as it is and only clears the old digits.
                            if (!isResend) {
                                toggleOtpView(true);
                            } else {
                                otpPinView.setText("");
                            }
                        } else {
                            Toast.makeText(ActivityForm.this, sessionResponse.getStatus(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, finalUrl.toLowerCase().startsWith("https"), true);
            requestTask.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This expects text like "Your OTP is 482913 for login", which gives "482913": it takes what
     * follows the first "is " up to " for", or up to the end when there is no " for", and keeps
     * the first space-separated word. A message without "is " gives "".
     */
    private String parseOneTimeCode(String message) {
        Log.d(TAG, "parseOneTimeCode: message received");
        // indexOf finds the first "is " anywhere, even inside a word. For "This is 482913", it
        // matches the "is " of "This" at index 2, so the substring from 5 is "is 482913" and the
        // method returns "is".
        int startIndex = message.indexOf("is ");
        if (startIndex == -1) {
            return "";
        }
        int endIndex = message.indexOf(" for", startIndex);
        if (endIndex == -1) {
            endIndex = message.length();
        }
        String code = message.substring(startIndex + 3, endIndex);
        Log.d(TAG, "parseOneTimeCode: code extracted");

        // Characters attached to the code stay with it; for example "482913." is returned with the
        // dot.
        return code.split(" ")[0];
    }

    /**
     * With true, it hides the credentials layout, shows the OTP layout and starts the SMS consent
     * flow. The consent receiver is registered so only broadcasters holding the Play services SEND
     * permission reach it. startSmsUserConsent(null) accepts a message from any sender. With
     * false, it only swaps the layouts back.
     */
    private void toggleOtpView(boolean active) {
        if (active) {
            userInfoLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);
            headerText.setText(getString(R.string.info_otp));
            MySMSBroadcastReceiver.setSmsListener(null);

            IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            this.registerReceiver(
                    smsConsentReceiver,
                    intentFilter,
                    "com.google.android.gms.auth.api.phone.permission.SEND", null);

            // Start listening for the SMS user consent
            com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsUserConsent(null);

            otpPinView.setText("");
            // The PIN view takes six characters, and the AllCaps filter turns typed letters to
            // upper case.
            otpPinView.setItemCount(6);
            otpPinView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            // A touch-down forces the soft keyboard open. Returning false still lets the PIN view
            // handle the touch itself.
            otpPinView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(otpPinView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                    return false;
                }
            });
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);
            otpLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a background thread that sleeps 30 seconds and then shows the resend link on the UI
     * thread. Each call creates a new thread, and only the latest is kept in otpResendThread, so
     * onBackPressed interrupts only that one. An interrupt during the sleep lands in the catch,
     * and the link stays hidden.
     */
    private void startResendTimer() {
        otpResendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(30000);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                resendOtpView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        otpResendThread.start();
    }

    /**
     * Handles the Play services SMS_RETRIEVED broadcast. On SUCCESS status it launches the consent
     * intent with SMS_CONSENT_REQUEST, and the message the user approves comes back in
     * onActivityResult. Other status codes are dropped, and a missing consent activity is caught
     * and ignored.
     */
    private final BroadcastReceiver smsConsentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

                // Status code 0 means success
                if (smsRetrieverStatus.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Get consent intent
                    Intent consentIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                    try {
                        // Start activity to show consent dialog to user
                        startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        }
    };

    /**
     * Request code that links startActivityForResult above to the check in onActivityResult.
     */
    private static final int SMS_CONSENT_REQUEST = 1002;


    /**
     * Checks username, then password, then terms, and stops at the first failure. An empty field
     * gets focus and an error message, while unaccepted terms give a prefixed toast. For each
     * field, both tests are true exactly when the text is empty.
     */
    private boolean validateInput() {
        if (userNameField.getText().toString().isEmpty() || userNameField.getText().length() < 1) {
            userNameField.requestFocus();
            userNameField.setError(getString(R.string.user_name));
            return false;
        } else if (passwordField.getText().toString().isEmpty() || passwordField.getText().length() < 1) {
            passwordField.requestFocus();
            passwordField.setError(getString(R.string.fill_passwd));
            return false;
        }
        else if (!termsAccepted) {  // Terms checkbox validation
            MyApplication.getInstance().showToastWithPrefix(context,
                    context.getResources().getString(R.string.acceptterms),"(KA-4045)");
            return false;
        }
        return true;
    }

    /**
     * Looks up the views and wires the listeners. onCreate calls this before any request, so the
     * network callbacks find the spinner, layouts and PIN view already set. The spinner starts out
     * GONE.
     */
    public void bindViews() {
        userInfoLayout = findViewById(R.id.rl_user_info);
        otpLayout = findViewById(R.id.rl_otp_layout);
        headerText = findViewById(R.id.txt_headd);
        userNameField = findViewById(R.id.et_name);
        passwordField = findViewById(R.id.et_passwd);
        resendOtpView = findViewById(R.id.txt_resend_otp);
        resendOtpView.setOnClickListener(this);
        serverUrlField = findViewById(R.id.et_server_url);
        submitLayout = findViewById(R.id.rl_submit_btn);
        otpPinView = findViewById(R.id.pinView);
        submitLayout.setOnClickListener(this);
        submitOtpLayout = findViewById(R.id.rl_submit_otp_btn);
        submitOtpLayout.setOnClickListener(this);
        appSpinner = findViewById(R.id.spn_app_id);
        appSpinner.setVisibility(View.GONE);
        titleText = findViewById(R.id.txt_head);
        termsCheckBox = findViewById(R.id.chk_terms);  // bind it
        termsTextView = findViewById(R.id.tv_terms_conditions);
        appSpinner.setOnItemSelectedListener(this);
        submitLayout.setOnClickListener(this);

        // Setup clickable span
        String fullText = "Agree to Terms & Condition";
        SpannableString spannableString = new SpannableString(fullText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Open LicenceAgreementActivty
                MyApplication.getInstance().startActivityNewTask(context, LicenceAgreementActivty.class,null);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorAccent));
                ds.setUnderlineText(true);
            }
        };
        // Index 9 is the length of "Agree to ", so only "Terms & Condition" is clickable, and a
        // tap there opens the licence agreement screen.
        spannableString.setSpan(clickableSpan, 9, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsTextView.setText(spannableString);
        // LinkMovementMethod is what makes the span respond to taps. The transparent highlight
        // hides the pressed-state highlight.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setHighlightColor(android.graphics.Color.TRANSPARENT);

        // Checkbox listener
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAccepted = isChecked;
            }
        });

        // Touches in a strip as wide as the right compound drawable, measured from the field's
        // right edge, toggle between the two input types marked visible and hidden and swap the
        // eye icon. For example, with a right edge at 1000 and a 48-pixel icon, an up event at raw
        // x 960 toggles. Index 2 of getCompoundDrawables is the right drawable.
        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Toggle password visibility and the eye icon
                        if (passwordField.getInputType() == 145) {  // visible
                            passwordField.setInputType(129);        // hidden
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_black, 0);
                        } else {
                            passwordField.setInputType(145);     // visible
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_blue, 0);
                        }

                        // Move cursor to the end of the password field
                        passwordField.setSelection(passwordField.getText().length());
                        // Consuming the event stops the EditText from placing the cursor at the
                        // tapped spot. All other touches return false and get normal handling.
                        return true;  // Consume the touch event
                    }
                }
                return false;
            }
        });

    }

    /**
     * Handles only an approved consent result for SMS_CONSENT_REQUEST. The message is parsed by
     * parseOneTimeCode and the code written into the PIN view. A cancelled consent or a null
     * message leaves the view unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SMS_CONSENT_REQUEST && resultCode == RESULT_OK) {
            // Retrieve the SMS message
            String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");

            if (message != null) {
                // Parse the OTP from the message
                String otp = parseOneTimeCode(message);
                otpPinView.setText(otp);
            }
        }
    }

    /**
     * While the OTP view is up, back returns to the credentials form and interrupts the pending
     * resend timer instead of leaving. The credentials layout being GONE marks that state.
     * Otherwise back is handled normally.
     */
    @Override
    public void onBackPressed() {
        if (userInfoLayout.getVisibility() == View.GONE) {
            userInfoLayout.setVisibility(View.VISIBLE);
            otpLayout.setVisibility(View.GONE);
            try {
                if (otpResendThread != null) {
                    otpResendThread.interrupt();
                    otpResendThread = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Filled by fetchPublicKey, and empty until the key exchange has succeeded.
     */
    String serverPublicKey="";
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // OTP submit, which does nothing when the PIN is empty. A visible resend link is
            // hidden and its timer restarted. With no QR code, the session fields are filled from
            // the form. A QR code whose XML value is empty goes straight to QrActivationTask.
            // Otherwise a fresh aesKey and challenge are made, and requestOtpWithPayload sends the
            // XML value.
            case R.id.rl_submit_otp_btn:
                if (!otpPinView.getText().toString().equals("")) {
                    if (resendOtpView.getVisibility() == View.VISIBLE) {
                        resendOtpView.setVisibility(View.INVISIBLE);
                        startResendTimer();
                    }
                    String otp = otpPinView.getText().toString();
                    if (sessionResponse.getQrCode() == null) {
                        // setSessionKey receives the username, setDeviceToken the password, and
                        // setRequestId the app id as text.
                        sessionResponse.setSessionKey(userNameField.getText().toString());
                        sessionResponse.setDeviceToken(passwordField.getText().toString());
                        sessionResponse.setRequestId("" + selectedAppId);
                        new QrActivationTask(context, sessionResponse, new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                onReceive(result);
                            }
                        },otp,isRevalidation,serverPublicKey);
                    } else {
                        String xmlData = extractXmlValue(sessionResponse.getQrCode());
                        if (xmlData.equalsIgnoreCase("")) {
                            QrActivationTask qrTask = new QrActivationTask(context, new ResultCallback() {
                                @Override
                                public void onResult(String result) {
                                    onReceive(result);
                                }
                            },otp,isRevalidation,serverPublicKey);
                            qrTask.execute(sessionResponse.getQrCode());
                        } else {
                            try {
                                // Replaces aesKey and challengeBase64 together, so
                                // requestOtpWithPayload encrypts and decrypts under a secret the
                                // server receives through this new challenge.
                                String randomKey = RandomStrings.randomAlphanumeric(16, null);
                                aesKey = randomKey;
                                byte[] encryptedChallenge = new RsaHelper().encryptWithPublicKey(randomKey, serverPublicKey);
                                String base64Data = Base64.encodeToString(encryptedChallenge, Base64.NO_WRAP);
                                challengeBase64 = base64Data;
                                requestOtpWithPayload(base64Data,xmlData,otp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // Credentials submit. Outside revalidation, checkMailAccounts runs first, before
            // validation. While applicationList is null, the key exchange is retried, and the user
            // must submit again once the list has loaded. Otherwise the username is stored in
            // AppConstants.lastSavedValue and a QR session is requested.
            case R.id.rl_submit_btn:
                if(!isRevalidation){
                    MyApplication.getInstance().checkMailAccounts(activity);

                }

                if (validateInput()) {
                    if (applicationList == null) {
                        fetchPublicKey();
                    } else {
                        AppConstants.lastSavedValue=userNameField.getText().toString();
                        requestQrCode(userNameField.getText().toString(), passwordField.getText().toString(), selectedAppId, "", applicationList.getNicApp(), false);
                    }

                }
                break;
            // Requests a new QR session with isResend true, which keeps the OTP view and clears
            // the PIN. Failures such as a null applicationList are caught here.
            case R.id.txt_resend_otp:
                try {
                    requestQrCode(userNameField.getText().toString(), passwordField.getText().toString(), selectedAppId, "", applicationList.getNicApp(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The order matters: views are bound before fetchPublicKey so its callbacks find them, and
     * updateTitle needs titleText to be set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        bindViews();
        fetchPublicKey();
        updateTitle();
        new AppPrefs(this);

    }

    /**
     * The position indexes the same list the adapter was built from, so position 0 selects the
     * placeholder id -1.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DomainApp domainApp = applicationList.getAppList().get(position);
        selectedAppId = domainApp.getAppId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * setIntent makes getIntent return the new intent, so updateTitle reads the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        updateTitle();
    }

    /**
     * Pairs with the registration in onResume, so the local "OTP" receiver fills the PIN only
     * while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(intentReceiver);

    }

    /**
     * The consent receiver is registered only by toggleOtpView, so it is released here rather than
     * in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(smsConsentReceiver);
        } catch (IllegalArgumentException e) {
            // not registered: the OTP view (toggleOtpView) was never shown
        }
    }
    /**
     * Acts only when every requested permission was granted and the request code is 104, and then
     * runs checkMailAccounts again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                if (requestCode == 104) {
                    MyApplication.getInstance().checkMailAccounts(activity);

                }
            }
        }
    }

    /**
     * Registers the local "OTP" receiver before calling super. onPause removes it again.
     */
    @Override
    protected void onResume() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(intentReceiver, new IntentFilter("OTP"));
        super.onResume();
    }

}
