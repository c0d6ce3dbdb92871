/*
 * Runs a one-time-code confirmation that re-provisions the stored accounts with a new key pair and
 * seed. On creation or on a new intent it asks the server to text a code, shows the PIN entry, and
 * listens for that SMS through the Play services user-consent flow so the code can be filled in
 * automatically. Each request encrypts its JSON with AES under a key derived from a fresh random
 * string, and sends that string RSA-encrypted with the account's stored public key as the
 * challenge. The reply is decrypted with the same derived key. requestOtp must run before a
 * submit, because it creates the cipher that submitReprovisioning's reply handler reuses.
 */
package com.velvaza.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.core.callback.ResultCallback;
import app.database.AuthPushDbHelper;
import app.model.AppSettings;
import app.model.MobileStatus;
import app.model.SeedStatus;
import com.google.gson.Gson;

import com.velvaza.app.MyApplication;
import com.velvaza.receiver.MySMSBroadcastReceiver;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.chaos.view.PinView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.gov.in.R;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public class UpdateSeedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that links the consent intent launched from smsReceiver to the branch in
     * onActivityResult that reads the SMS text.
     */
    private static final int SMS_CONSENT_REQUEST = 1002;
    private RelativeLayout userInfoLayout;
    RelativeLayout otpLayout;
    private EditText nameEdit;
    private EditText passwordEdit;
    private RelativeLayout submitLayout;
    private RelativeLayout submitOtpLayout;
    private TextView resendOtpView;
    private PinView pinView;
    private Spinner appIdSpinner;
    TextView headingText;
    ImageView centerImage;
    TextView leftText;
    /**
     * AES helper shared by requestOtp, which replaces it on every call, and by the reply handler
     * in submitReprovisioning; it stays null until requestOtp has built one successfully.
     */
    private AesCipher cipher = null;
    /**
     * Decoded reply of the most recent send-code request; written only inside requestOtp's
     * callback.
     */
    MobileStatus response;
    private boolean v = false;
    /**
     * Holds the pair from loadKeys: index 0 is stored as every account's public key after success,
     * and index 1 is sent to the server inside the encrypted payload. Replaced on every code
     * submit.
     */
    String[] keys = new String[2];
    RsaHelper rsa;
    /**
     * Points at the latest thread from startResendTimer; each call overwrites it without touching
     * an earlier thread.
     */
    Thread resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        bindViews();

        restartFlow();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        restartFlow();
    }

    /**
     * Sends the code request first, then switches the screen into code mode, which also starts
     * listening for the SMS; the views must already be bound.
     */
    private void restartFlow() {
        requestOtp();
        setOtpMode(true);
    }

    /**
     * Replaces both rsa and keys; onClick runs this on a worker thread and reads keys from the
     * future, so the field holds the new pair only once that wait returns.
     */
    private void loadKeys() {
        rsa = new RsaHelper();
        keys = rsa.generateKeyPair();
    }

    /**
     * Posts the code submission: payload and challenge arrive already encrypted, so this only adds
     * the device id and puts all three into the URL query. key is the raw random string, and the
     * reply is decrypted with the value sha256Prefix derives from it, matching how onClick
     * encrypted the payload.
     */
    private void submitReprovisioning(String challenge, String payload, String key, AppSettings settings) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("payload", payload);
            jo.put("challenge", challenge);
            jo.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            String url = "https://mfa.example/mfid/requestSession_accountReprovisioning.action"
                    + MyApplication.getInstance().buildQueryString(jo);

            ServerRequestTask task = new ServerRequestTask(context, url.trim(), new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        // When the shared validator rejects the reply, nothing further happens
                        // here; any message to the user is left to validateServerResponse.
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            return;
                        }
                        // Uses the same derivation as the request side, so a reply that does not
                        // decrypt or parse falls into the catch below and shows the try-later
                        // toast.
                        String decrypted = cipher.decrypt(result, AesCipher.sha256Prefix(key, 32));
                        SeedStatus seedStatus = new Gson().fromJson(decrypted, SeedStatus.class);
                        // Any status other than success, compared ignoring case, is shown to the
                        // user as-is and no stored data changes.
                        if (seedStatus.getStatus().equalsIgnoreCase("success")) {
                            AuthPushDbHelper db = AuthPushDbHelper.getInstance(getApplicationContext());
                            AppSettings accountSettings = MyApplication.getInstance().getCurrentAccount(context);

                            // Every stored credential gets the new public key, but only the row
                            // whose autoId equals the current account's gets the new seed and
                            // becomes current. Example: rows 1, 2 and 3 with current id 2 give
                            // three public-key updates and one seed change. Objects.equals also
                            // counts two null ids as a match.
                            ArrayList<AppSettings> accounts = db.getAllCredentials();
                            for (int i = 0; i < accounts.size(); i++) {
                                AppSettings account = accounts.get(i);
                                account.setPublicKey(keys[0]);
                                if (java.util.Objects.equals(account.getAutoId(), accountSettings.getAutoId())) {
                                    account.setSeed(seedStatus.getSeed());
                                    MyApplication.getInstance().setCurrentAccount(context, account);
                                }
                                // Written back even when only the public key changed, keyed by the
                                // row's own autoId.
                                db.updateCredential(account, account.getAutoId());
                            }
                            // Stores an empty string under the account's getUserXml value before
                            // moving to the home screen.
                            MyApplication.getInstance().putStringPref(settings.getUserXml(), "", context);
                            MyApplication.getInstance().startActivityNewTask(context, HomeActivity.class, null);
                        } else {
                            Toast.makeText(context, seedStatus.getStatus(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.tryLater), Toast.LENGTH_LONG).show();
                    }
                }
            }, true, url.startsWith("https"), true);
            // The request body is an empty JSON object; all data travels in the query string built
            // above.
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to text a code for the current account. The server can recover the AES key
     * from the RSA challenge and encrypts its reply with it.
     */
    private void requestOtp() {
        String key;
        String challenge;
        try {
            // A new cipher is built on every call; if construction throws, the exception is only
            // printed and the field keeps its earlier value, null on the first call, so encrypt
            // below then throws into the outer catch and no request is sent.
            cipher = new AesCipher();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        try {
            AppSettings set = MyApplication.getInstance().getCurrentAccount(context);
            JSONObject jo = new JSONObject();

            jo.put("username", MyApplication.getInstance().resolveUsername(context, set.getUserXml()));
            jo.put("appId", set.getAppIdValue());

            // Sixteen random alphanumeric characters, local to this request; the callback captures
            // it to decrypt the reply, so each resend decrypts its own reply with its own key.
            key = RandomStrings.randomAlphanumeric(16, null);
            // NO_WRAP keeps the Base64 text on one line so it can sit in the query string.
            challenge = Base64.encodeToString(new RsaHelper().encryptWithPublicKey(key, set.getPublicKey()), Base64.NO_WRAP);
            String payload = cipher.encrypt(jo.toString(), AesCipher.sha256Prefix(key, 32));

            JSONObject js = new JSONObject();
            js.put("payload", payload);
            js.put("challenge", challenge);
            js.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            String url = "https://mfa.example/mfid/requestSession_sendSmsForReprovisioning.action"
                    + MyApplication.getInstance().buildQueryString(js);

            ServerRequestTask task = new ServerRequestTask(context, url, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            return;
                        }
                        String decrypted = cipher.decrypt(result, AesCipher.sha256Prefix(key, 32));
                        response = new Gson().fromJson(decrypted, MobileStatus.class);
                        // On success the resend link is hidden until the 30-second timer shows it
                        // again, the code layout is shown once more and the PIN is cleared; any
                        // other status only shows a toast.
                        if (response.getStatus().equalsIgnoreCase("success")) {
                            resendOtpView.setVisibility(View.INVISIBLE);
                            startResendTimer();
                            setOtpMode(true);
                            pinView.setText("");
                        } else
                            Toast.makeText(context, response.getStatus(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, url.toLowerCase().startsWith("https"), true);
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text between the first "password " and the next " for" after it, or up to the
     * end without one. Example: "Your one time password 482913 for login" and "...password 482913"
     * both give "482913"; a message without "password " gives an empty string, which clears the
     * PIN.
     */
    private String extractOtp(String message) {
        Log.d(TAG, "parseOneTimeCode: message received");
        int index = message.indexOf("password ");
        if (index == -1) {
            return "";
        }

        // The search starts at the "password " match, so a " for" earlier in the message is
        // ignored.
        int endIndex = message.indexOf(" for", index);
        if (endIndex == -1) {
            endIndex = message.length();
        }

        String code = message.substring(index + "password ".length(), endIndex);
        Log.d(TAG, "parseOneTimeCode: code extracted");
        return code;

    }

    /**
     * With true, swaps the user-info layout for the code layout, registers smsReceiver, starts a
     * consent request and resets the PIN view; with false it only swaps the layouts back. It runs
     * from restartFlow and again after every successful code send, registering and starting anew
     * each time.
     */
    private void setOtpMode(boolean otp) {

        if (otp) {

            userInfoLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);
            headingText.setText(getString(R.string.info_otp));
            MySMSBroadcastReceiver.setSmsListener(null);

            IntentFilter filter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            // The permission argument limits the broadcast to senders holding the Play services
            // SEND permission.
            registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null);

            // A null sender lets an SMS from any number be offered for consent; the outcome
            // arrives as an SMS_RETRIEVED broadcast handled by smsReceiver.
            com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsUserConsent(null);

            pinView.setText("");
            // Six cells, and AllCaps uppercases any letters typed or filled in.
            pinView.setItemCount(6);
            pinView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            // Forces the soft keyboard open when the PIN view is pressed; returning false leaves
            // the touch to the view's own handling, such as taking focus.
            pinView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInputFromWindow(pinView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            break;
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
     * Acts only on a SUCCESS status: it launches the consent intent from the extras so the user
     * can allow reading the message, and the answer returns in onActivityResult under
     * SMS_CONSENT_REQUEST. Other codes, such as a timeout, are ignored and nothing is filled in.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        Intent messageIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                        // Start activity to show consent dialog to user
                        try {
                            startActivityForResult(messageIntent, SMS_CONSENT_REQUEST);
                        } catch (ActivityNotFoundException e) {
                            // No activity can show the consent dialog; ignored
                        }
                        break;
                }
            }
        }
    };

    /**
     * Gives the toolbar text a back arrow that calls onBackPressed only when the inherited items
     * list is non-empty; otherwise there is no icon and a click does nothing.
     */
    private void setupBackButton() {
        leftText = findViewById(R.id.toolbar_left_tv);
        centerImage = findViewById(R.id.toolbar_center_img);

        if (items != null && items.size() != 0) {
            leftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Shows the resend link again 30 seconds after it was hidden. The wait runs on a plain
     * background thread and the visibility change is posted to the UI thread, the only thread
     * allowed to touch views.
     */
    private void startResendTimer() {
        resendTimer = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(30000);
                    runOnUiThread(new Runnable() {
                        @Override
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
        resendTimer.start();
    }

    /**
     * Must run after setContentView and before restartFlow, because setOtpMode and the request
     * callbacks use these views. The activity handles clicks for resend and both submit buttons;
     * the app-id spinner is hidden on this screen.
     */
    public void bindViews() {
        userInfoLayout = findViewById(R.id.rl_user_info);
        otpLayout = findViewById(R.id.rl_otp_layout);
        headingText = findViewById(R.id.txt_headd);
        nameEdit = findViewById(R.id.et_name);
        passwordEdit = findViewById(R.id.et_passwd);
        resendOtpView = findViewById(R.id.txt_resend_otp);
        resendOtpView.setOnClickListener(this);
        submitLayout = findViewById(R.id.rl_submit_btn);
        pinView = findViewById(R.id.pinView);
        submitLayout.setOnClickListener(this);
        submitOtpLayout = findViewById(R.id.rl_submit_otp_btn);
        submitOtpLayout.setOnClickListener(this);
        appIdSpinner = findViewById(R.id.spn_app_id);
        appIdSpinner.setVisibility(View.GONE);

    }


    /**
     * When the user allows access, the whole SMS goes through extractOtp and the result fills the
     * PIN view; a denied or cancelled consent leaves the PIN unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SMS_CONSENT_REQUEST) {
            if (resultCode == RESULT_OK) {
                String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                if (message != null)
                    pinView.setText(extractOtp(message));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // registered by setOtpMode, which onCreate always reaches
        unregisterReceiver(smsReceiver);
    }

    /**
     * Resend just repeats requestOtp. Submit builds a new key pair, encrypts username, appId, code
     * and the new private key the same way requestOtp encrypts its body, and hands the result to
     * submitReprovisioning. Any exception on the way is printed and reported with the try-later
     * toast.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.txt_resend_otp:
                    requestOtp();
                    break;
                case R.id.rl_submit_otp_btn:
                    // An empty PIN is ignored without any message.
                    if (pinView.getText().toString().equals(""))
                        return;

                    // Submitting while the resend link is showing hides it and restarts the
                    // 30-second wait.
                    if (resendOtpView.getVisibility() == View.VISIBLE) {
                        resendOtpView.setVisibility(View.INVISIBLE);
                        startResendTimer();
                    }
                    String otp = pinView.getText().toString();

                    // Key generation runs on a one-thread executor, but future.get blocks this
                    // UI-thread handler until it finishes; after 5 seconds get throws
                    // TimeoutException, which the catch below turns into the try-later toast.
                    ExecutorService executor = Executors.newFixedThreadPool(1);
                    Future<String[]> future = executor.submit(new Callable<String[]>() {
                        @Override
                        public String[] call() throws Exception {
                            loadKeys();
                            return keys;
                        }
                    });
                    // shutdown only refuses new tasks; the submitted key generation still runs to
                    // completion.
                    executor.shutdown();
                    keys = future.get(5000, TimeUnit.MILLISECONDS); // Waits up to 5 seconds for results

                    AppSettings set = MyApplication.getInstance().getCurrentAccount(context);
                    // A fresh key for this submission, separate from the one used by requestOtp;
                    // it is passed on so the reply can be decrypted with it.
                    String key = RandomStrings.randomAlphanumeric(16, null);
                    String challenge = Base64.encodeToString(new RsaHelper().encryptWithPublicKey(key, set.getPublicKey()), Base64.NO_WRAP);
                    AesCipher aesCipher = new AesCipher();
                    String hashedKey = aesCipher.sha256Prefix(key, 32);
                    JSONObject jo = new JSONObject();
                    jo.put("username", MyApplication.getInstance().resolveUsername(context, set.getUserXml()));
                    jo.put("appId", set.getAppIdValue());
                    jo.put("otp", otp);
                    // keys[0], the public half, is kept for the success handler to store on the
                    // accounts.
                    jo.put("privateKey", keys[1]);
                    String encryptedStr = aesCipher.encrypt(jo.toString(), hashedKey);
                    submitReprovisioning(challenge, encryptedStr, key, set);
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.tryLater), Toast.LENGTH_LONG).show();
        }
    }
}
