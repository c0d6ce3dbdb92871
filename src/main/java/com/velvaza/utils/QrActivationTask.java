/*
 * Turns a scanned activation code into a stored authenticator account on the device. The
 * background step parses the scanned text into shared fields. That text is either an otpauth URI
 * or an XML document with data elements. It maps the fields into an AppSettings kept in the
 * AppUtilityHelper singleton. The UI step then picks a path: update the current account, save the
 * token locally, or sync the clock and register the device with the server, whose reply
 * handleActivationResponse stores as a credential. The six-argument constructor starts a separate
 * server-driven flow that fetches the QR payload first and then runs the same duplicate checks and
 * response handling.
 */
package com.velvaza.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gov.in.R;
import com.scottyab.rootbeer.RootBeer;

import app.core.callback.ResultCallback;
import app.database.AuthPushDbHelper;
import app.database.NetworkHelper;
import app.dialog.LoadingDialog;
import app.model.AppSettings;
import app.model.QrLogin;
import app.core.otp.SecretDecoder;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The String passed to execute is the scanned text. The String result is the Gson JSON of the
 * parsed AppSettings, or the exception_response string resource. Nested tasks read and write the
 * same fields, so host, port, protocol, keyPair and deviceIp set by one step are what the next
 * step uses.
 */
public class QrActivationTask extends AsyncTask<String,Void,String> {
    /**
     * Holds what doInBackground returns; it is set to the exception_response text when parsing
     * throws.
     */
    String resultJson = "";
    /**
     * Filled from the XML data element or from the otpauth URI, and read by populateAccount. They
     * stay null when the payload carries no value for them, and populateAccount turns that into
     * empty strings.
     */
    String host, port, emailPrefix, clientId, emailExtra, emailDomain, intervalSeconds, description, accountType, applicationName;
    String label = "";
    String appCode = "";
    String activationCode = "";
    /**
     * Shown by every constructor, so each exit path, success or failure, is expected to dismiss
     * it.
     */
    LoadingDialog progressDialog;
    Context context;
    /**
     * One-time code sent with the activation request. verifyAndActivate adds it only when
     * non-empty; submitActivation adds it as given.
     */
    String otp = "";
    public AppUtilityHelper store;
    /**
     * Index 0 is stored as the account's public key, and index 1 is sent in the request under
     * "privateKey". loadKeyPair generates it before any request is built.
     */
    String[] keyPair = null;
    RsaHelper cipherHelper;
    /**
     * When true, onPostExecute updates the current account in place instead of activating a new
     * token.
     */
    boolean isUpdate;
    /**
     * Receives the success, failed_activation or updationsecurityparameters string resource as the
     * outcome.
     */
    ResultCallback callback;
    /**
     * Raw value read from the payload. protocol holds its parsed form: 0 for http, 1 for https,
     * and -1 until a value parses.
     */
    String protocolRaw = null;
    int protocol = -1;
    /**
     * Server RSA public key. When non-empty, the request payload is AES-encrypted with a random
     * key, and that key is itself encrypted with this one.
     */
    String encryptionKey = "";
    /**
     * Filled by fetchAccountQuery's callback before the request that sends it as "deviceIp".
     */
    String deviceIp = "";
    /**
     * Constants for matching the parts of an otpauth URI in parseOtpUri. The scheme is compared
     * after lowercasing but the authority as given, so an upper-case "TOTP" authority is rejected.
     */
    private static final String SCHEME_OTPAUTH = "otpauth";
    private static final String TYPE_HOTP = "hotp";
    private static final String TYPE_TOTP = "totp";
    private static final String PARAM_SECRET = "secret";
    private static final String PARAM_ISSUER = "issuer";
    private static final String PARAM_COUNTER = "counter";

    MyApplication appInstance;

    /**
     * Shows the loading dialog at once. No request starts until the caller executes the task with
     * the scanned text.
     */
    public QrActivationTask(Context context, ResultCallback resultCallback, String otp, boolean isUpdate) {
        this.context = context;
        this.callback=resultCallback;
        this.otp=otp;
        store=AppUtilityHelper.getInstance();
        appInstance=MyApplication.getInstance();
        this.isUpdate = isUpdate;

        // Each constructor stores the current Firebase token as the registration id; the token is
        // read again when request parameters are built.
        store.saveRegId(context, FirebaseInstanceId.getInstance().getToken());

        progressDialog=new LoadingDialog(context);
        progressDialog.show();
    }

    /**
     * Same as the first constructor, but keeps the server encryption key. When notifications are
     * enabled, that key switches verifyAndActivate to the encrypted Generic action.
     */
    public QrActivationTask(Context context, ResultCallback resultCallback, String otp, boolean isUpdate, String encryptionKey) {
        this.context = context;
        this.callback=resultCallback;
        this.otp=otp;
        store=AppUtilityHelper.getInstance();
        appInstance=MyApplication.getInstance();
        this.isUpdate = isUpdate;
        this.encryptionKey = encryptionKey;

        store.saveRegId(context, FirebaseInstanceId.getInstance().getToken());

        progressDialog=new LoadingDialog(context);
        progressDialog.show();
    }
    /**
     * Only the six-argument constructor sets this. submitActivation reads its request id and logon
     * id, so that flow needs this constructor.
     */
    QrLogin account;
    /**
     * Starts the server-driven flow at construction: fetchAccountQuery reports the device IP and
     * then submitActivation runs, whether or not execute is ever called.
     */
    public QrActivationTask(Context context, QrLogin account, ResultCallback resultCallback, String otp, boolean isUpdate, String encryptionKey) {
        this.account = account;
        this.context = context;
        this.callback=resultCallback;
        this.otp=otp;
        store=AppUtilityHelper.getInstance();
        appInstance=MyApplication.getInstance();
        this.isUpdate = isUpdate;
        this.encryptionKey = encryptionKey;

        store.saveRegId(context, FirebaseInstanceId.getInstance().getToken());

        progressDialog=new LoadingDialog(context);
        progressDialog.show();
        MyApplication.getInstance().fetchAccountQuery(new ResultCallback() {
            @Override
            public void onResult(String s) {
                if (s != null) {
                    try {
                        // These three strings mark a failed lookup, and anything else is taken as
                        // the device IP. A null result does nothing and leaves the dialog showing.
                        if (s.equalsIgnoreCase("exception_occured") || (s.equalsIgnoreCase("no_internet")) || (s.equalsIgnoreCase("starting_alarm"))) {
                            MyApplication.getInstance().showToast(context, context.getString(R.string.failedtoconnect));
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            deviceIp = s;
                            submitActivation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, context, null);
    }

    /**
     * Registers the parsed account with the auth server, or saves it locally when it carries no
     * separate server license. It works from store.getListener(), the shared fields and keyPair,
     * so doInBackground must have run first. It runs on the main thread because it shows toasts
     * and starts the request task.
     */
    private void verifyAndActivate(String result) {
        try {
            // Declared outside the notification branch so the response task can decrypt with the
            // same key that encrypted the request. It stays empty when nothing was encrypted.
            String secretKey32Byte = "";
            AuthPushDbHelper db=null;
            db=AuthPushDbHelper.getInstance(context);

            AppSettings obj=store.getListener();

            // Because && binds tighter than ||, this takes the local-save path in two cases: the
            // license key equals the domain name with both non-empty, or the license key is null
            // or empty. Example: an otpauth scan with issuer "Example" sets both to "Example" and
            // is saved locally. An XML code with license "ABC" and domain "XYZ" goes on to the
            // server.
            if(obj.getLicenseKey()!=null
                    && !obj.getLicenseKey().isEmpty()
                    && obj.getDomainName()!=null
                    && !obj.getDomainName().isEmpty()
                    && obj.getLicenseKey().equalsIgnoreCase(obj.getDomainName())
                    || obj.getLicenseKey()==null
                    || obj.getLicenseKey().isEmpty()) {
                saveNewToken(obj);
            } else {
                boolean isAlreadyExists1 = false;
                boolean isAlreadyUsedInAnotherApplication = false;
                int index = -1;
                // Scans stored accounts and stops at the first hit. An entry counts as already
                // existing when domain, user and app id all match, or when its IP address differs
                // from the new one. Otherwise, a matching license id and key mark the license as
                // taken by that entry. A null from any of these getters throws and ends in the
                // tryagain toast.
                ArrayList<AppSettings> accounts = db.getAllCredentials();
                if (accounts != null) {
                    for (int i = 0; i < accounts.size(); i++) {
                        AppSettings account = accounts.get(i);
                        if (// 1st condition - app already exists
                                (account.getDomainName().equalsIgnoreCase(obj.getDomainName()) && account.getUserXml().equalsIgnoreCase(obj.getUserXml()) && account.getAppIdValue().equalsIgnoreCase(obj.getAppIdValue()))
                                        // 2nd condition - Ip not same
                                        || (!account.getIpAddress().equalsIgnoreCase(obj.getIpAddress()))) {
                            isAlreadyExists1 = true;
                            break;
                        } else if (account.getLicenseId().equalsIgnoreCase(obj.getLicenseId()) && account.getLicenseKey().equalsIgnoreCase(obj.getLicenseKey())) {
                            isAlreadyUsedInAnotherApplication = true;
                            index = i;
                            break;
                        }
                    }
                }

                // These two checks only warn. The validation below still runs, and the request is
                // sent only when neither flag is set.
                if (isAlreadyExists1) {
                    progressDialog.dismiss();
                    android.widget.Toast.makeText(context, R.string.qrcode_not_authorised, android.widget.Toast.LENGTH_SHORT).show();
                }
                if (isAlreadyUsedInAnotherApplication) {
                    progressDialog.dismiss();
                    if (index != -1) {
                        AppSettings account = accounts.get(index);
                        // The message names the stored user, resolved through resolveUsername, and
                        // the application of the entry that holds the license.
                        String msg = "This license is already used for user " + MyApplication.getInstance().resolveUsername(context, account.getUsrName()) + " in application " + account.getApplication() + ".";
                        store.showMessageDialog(context, msg);
                    }
                }
                // The host passes as either a literal IP address or a host name. The port must be
                // numeric, and the activation code must pass isValidInput. Each failure dismisses
                // the dialog with its own toast.
                boolean isValidIp=false;
                boolean isIpAddress=store.isValidIpAddress(host);
                boolean isHost=store.isValidHost(host);

                if(isHost||isIpAddress)
                    isValidIp=true;

                boolean isValidPort=false;
                isValidPort=store.isNumeric(port);

                if(isValidIp){
                    if(isValidPort){
                        JSONObject parameter = new JSONObject();
                        boolean isValid=false;
                        isValid=store.isValidInput(activationCode);

                        if(isValid){
                            // Also reached after a duplicate warning, in which case nothing
                            // further happens.
                            if (!isAlreadyExists1 && !isAlreadyUsedInAnotherApplication) {
                                // getInstance is static, as its use in TimeSyncTask shows, so
                                // calling it through this null variable resolves by type and does
                                // not throw. The request task fetches the instance again.
                                NetworkHelper nh=null;
                                nh.getInstance();
                                // One-element array so the anonymous task below can write the
                                // reply into a variable captured from this scope.
                                String[] activationStatus={""};
                                parameter.put("imei", MyApplication.getInstance().getDeviceId(context));
                                parameter.put("acti_code", activationCode);
                                // Sends keyPair[1], so loadKeyPair must already have run;
                                // doInBackground does that first.
                                parameter.put("privateKey", keyPair[1]);
                                parameter.put("device_token", FirebaseInstanceId.getInstance().getToken());

                                parameter.put("mobile_type", "androidGCM");
                                parameter.put("deviceId", MyApplication.getInstance().getDeviceId(context));
                                parameter.put("appId", obj.getAppIdValue());
                                parameter.put("username", obj.getUserXml());
                                RootBeer rootBeer = new RootBeer(context.getApplicationContext());
                                boolean isDeviceIsRooted = rootBeer.isRooted();
                                // appVersion falls back to the empty string when the package
                                // lookup fails; osVersion is the Android release name.
                                String appVersion, osVersion = ""+Build.VERSION.RELEASE;
                                try {
                                    appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    appVersion = "";
                                }
                                parameter.put("rootedCheck", isDeviceIsRooted);
                                parameter.put("osDetails", ""+osVersion);
                                parameter.put("appVersion", appVersion);
                                parameter.put("deviceIp", deviceIp);
                                String url = "";
                                // The plain request carries every parameter in the query string of
                                // the NewToken action. The scheme follows protocol: 0 gives http,
                                // 1 gives https, and any other value leaves url empty. Both
                                // branches build the same URL apart from the otp entry.
                                if(otp != null && !otp.isEmpty()){
                                    parameter.put("otp", otp);
                                    if(protocol==0){
                                        url = "http://"+ host + ":" + port+"/mfid/requestSession_activatePushTokenNew.action"+MyApplication.getInstance().buildQueryString(parameter);
                                    } else if(protocol==1){
                                        url = "https://" + host + ":" + port + "/mfid/requestSession_activatePushTokenNew.action" + MyApplication.getInstance().buildQueryString(parameter);
                                    }
                                } else {
                                    if(protocol==0)
                                        url = "http://"+ host + ":" + port+"/mfid/requestSession_activatePushTokenNew.action"+MyApplication.getInstance().buildQueryString(parameter);
                                    else if(protocol==1)
                                        url = "https://" + host + ":" + port + "/mfid/requestSession_activatePushTokenNew.action" + MyApplication.getInstance().buildQueryString(parameter);
                                }
                                // Hybrid encryption: a random 16-character key is RSA-encrypted
                                // with the server key and sent as "challenge". The parameter JSON
                                // is AES-encrypted with sha256Prefix(secretKey, 32) and sent as
                                // "payload". The URL then targets the Generic action, replacing
                                // the plain one built above.
                                if(AppConstants.isNotificationsEnabled){
                                    if(encryptionKey != null && !encryptionKey.isEmpty()) {
                                        String secretKey = RandomStrings.randomAlphanumeric(16, null);

                                        RsaHelper cipherHelper = new RsaHelper();
                                        byte[] encryptedWithRSA = cipherHelper.encryptWithPublicKey(secretKey, encryptionKey);

                                        AesCipher aesCipher = new AesCipher();
                                        secretKey32Byte = aesCipher.sha256Prefix(secretKey, 32);
                                        String encryptedPayLoadEncode = aesCipher.encrypt(parameter.toString(), secretKey32Byte);

                                        // NO_WRAP keeps the base64 text on one line so it can go
                                        // into a query parameter.
                                        String encodedRSA = Base64.encodeToString(encryptedWithRSA, Base64.NO_WRAP);

                                        JSONObject json = new JSONObject();
                                        json.put("challenge", encodedRSA);
                                        json.put("payload", encryptedPayLoadEncode);

                                        if (protocol == 0)
                                            url = "http://" + host + ":" + port + "/mfid/requestSession_activatePushTokenGeneric.action" + MyApplication.getInstance().buildQueryString(json);
                                        else if (protocol == 1)
                                            url = "https://" + host + ":" + port + "/mfid/requestSession_activatePushTokenGeneric.action" + MyApplication.getInstance().buildQueryString(json);
                                    }
                                }

                                // Copied into final locals because the anonymous task can only
                                // capture effectively final variables.
                                final String url2 = url;
                                final String secretKey32Byte1 = secretKey32Byte;
                                new AsyncTask<String, Void, String>() {

                                    @Override
                                    protected String doInBackground(String... strings) {
                                        // https requests go through postData and all others
                                        // through postJson. Both run off the main thread here.
                                        if(protocol==1){
                                            activationStatus[0] = nh.getInstance().postData(context,url2,null);
                                        } else {
                                            activationStatus[0] = nh.getInstance().postJson(context,url2,null);
                                        }
                                        return activationStatus[0];
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        super.onPostExecute(s);
                                        try {
                                            // Decrypts with the same AES key used for the request.
                                            // If decryption throws, the raw reply is passed on
                                            // unchanged.
                                            if (AppConstants.isNotificationsEnabled) {
                                                if (encryptionKey != null && !encryptionKey.isEmpty()) {
                                                    AesCipher aesCipher1 = new AesCipher();
                                                    s = aesCipher1.decrypt(s, secretKey32Byte1);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        handleActivationResponse(s);
                                    }
                                }.execute();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(context,R.string.incorrect_license_key,Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(context,R.string.incorrect_auth_port,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context,R.string.incorrect_authIp,Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            progressDialog.dismiss();
            android.widget.Toast.makeText(context, R.string.tryagain, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Interprets the server's activation reply. Known failure markers, and replies that
     * validateServerResponse rejects, end in failed_activation. A JSON reply whose Status contains
     * "Success" is stored as a credential built from store.getListener() plus the returned user,
     * password and device. Every path dismisses the dialog and reports through the callback; a
     * null reply throws on the first check and falls into the outer catch.
     */
    private void handleActivationResponse(String result) {

        try {
            // Compared without regard to case; the last marker is the text of the failedtoconnect
            // string resource.
            if (result.equalsIgnoreCase("inCorrectAuthIP")
                    || result.equalsIgnoreCase("inCorrectAuthPort")
                    || result.equalsIgnoreCase("inCorrectLicKey")
                    || result.equalsIgnoreCase("exception")
                    || result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                // The dialog shows the failed_activation text, and the callback receives the same
                // string.
                store.showMessageDialog(context, "" + context.getString(R.string.failed_activation));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                callback.onResult(context.getString(R.string.failed_activation));
            } else if(MyApplication.getInstance().validateServerResponse(context,result)) {

                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws when any of the four keys is missing, which leads to the
                    // tryLater toast below.
                    String User = json.getString("User").trim();
                    String Password = json.getString("Password").trim();
                    String Status = json.getString("Status").trim();
                    String device = json.getString("Device").trim();
                    // contains is case-sensitive here, so "Success: ok" counts but a lower-case
                    // "success" does not.
                    boolean saveCredentials = Status.contains("Success");

                    if (saveCredentials) {
                        try {
                            AppSettings account = store.getListener();

                            account.setUsrName(User);
                            account.setDevice(device);
                            account.setPassWd(Password);
                            // keyPair[0] is the public half of the pair generated for this
                            // activation; the loop below also copies it to every stored
                            // credential.
                            account.setPublicKey(keyPair[0]);
                            account.setAppIp(store.getListener().getIpAddress());
                            account.setAppPort(store.getListener().getPort());

                            account.setPushIp("");
                            account.setPushPortValue("");
                            // Stores the parsed protocol number, so -1 is saved when no protocol
                            // value parsed.
                            account.setSecureFlagInt(protocol);

                            account.setSeed(store.getListener().getSeed());
                            // The counter comes from the client code, which populateAccount fills
                            // from the interval value. Example: "30" gives 30 and "" gives 0. A
                            // non-numeric value throws NumberFormatException and lands in the
                            // catch below with the failure toast.
                            account.setCounter(!store.getListener().getClientCode().isEmpty() ? Integer.valueOf(store.getListener().getClientCode()) : 0);
                            account.setNtpOffset(AuthPushDbHelper.readStoredOffset(context));

                            AuthPushDbHelper dbHelper = AuthPushDbHelper.getInstance(context);
                            // Only a successful insert gets the toast, the user sync and the saved
                            // preference. The public-key loop, the IP check and the success
                            // callback below run whether or not the insert succeeded.
                            if (dbHelper.saveCredential(context, account)) {
                                Toast.makeText(context, context.getString(R.string.token_activated_successfully), Toast.LENGTH_SHORT).show();
                                MyApplication.getInstance().syncAssociatedUsers(context, null);
                                ArrayList<AppSettings> savedCredentials = dbHelper.getAllCredentials();
                                int sizeOfPreviousCredentials = savedCredentials.size();

                                AppUtilityHelper helper = AppUtilityHelper.getInstance();
                                // Stores lastSavedValue under the license key before the shared
                                // value is cleared below.
                                MyApplication.getInstance().putStringPref(account.getLicenseKey(), AppConstants.lastSavedValue, context);
                                // the name typed in the form names this account only
                                AppConstants.lastSavedValue = "";
                            }

                            // every stored credential gets the new public key
                            ArrayList<AppSettings> list = dbHelper.getAllCredentials();
                            for (int i = 0; i < list.size(); i++) {
                                // updateCredential writes each entry back by its auto id.
                                list.get(i).setPublicKey(keyPair[0]);
                                AuthPushDbHelper.getInstance(context).updateCredential(list.get(i), list.get(i).getAutoId());
                            }

                            // Uses the application context, which outlives the calling screen.
                            IpAddressReporter reporter = new IpAddressReporter(context.getApplicationContext());
                            reporter.startIpCheck(null);

                            callback.onResult(context.getResources().getString(R.string.success));
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(context, "Please try again.There is some problem while connecting to server", Toast.LENGTH_SHORT).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callback.onResult(context.getString(R.string.failed_activation));
                        }
                    } else {
                        // A failed status is shown to the user as the server's own text.
                        try {
                            Toast.makeText(context, Status, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        callback.onResult(context.getString(R.string.failed_activation));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, R.string.tryLater, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    callback.onResult(context.getString(R.string.failed_activation));
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                callback.onResult(context.getString(R.string.failed_activation));
            }
        } catch (Exception ex) {
            Toast.makeText(context, "Please try again.There is some problem while connecting to server.", Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            callback.onResult(context.getString(R.string.failed_activation));
        }
    }

    /**
     * Replaces keyPair with a new pair on each call. onPostExecute checks index 0 for "ERROR
     * GENERATING" to detect a failed generation.
     */
    private void loadKeyPair(){
        cipherHelper=new RsaHelper();
        keyPair=cipherHelper.generateKeyPair();
    }

    /**
     * Server-driven activation, started by the six-argument constructor once the device IP is
     * known. The background step builds and encrypts the request, then returns the raw reply plus
     * the AES key. The UI step decrypts the reply and reads the QR payload inside it. It then runs
     * the same duplicate checks as verifyAndActivate and passes the same decrypted JSON to
     * handleActivationResponse. It needs account and encryptionKey from the constructor.
     */
    private void submitActivation() {
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                try {
                    loadKeyPair();

                    NetworkHelper nh = null;
                    nh.getInstance();

                    // Reused as the return pair: index 0 gets the server reply, index 1 the AES
                    // key needed to decrypt it.
                    String[] activationStatus = {"response", "key"};
                    JSONObject parameter = new JSONObject();

                    parameter.put("imei", MyApplication.getInstance().getDeviceId(context));
                    parameter.put("acti_code", activationCode);
                    parameter.put("privateKey", keyPair[1]);
                    parameter.put("device_token", FirebaseInstanceId.getInstance().getToken());

                    parameter.put("mobile_type", "androidGCM");
                    parameter.put("deviceId", MyApplication.getInstance().getDeviceId(context));
                    // Unlike verifyAndActivate, the app id and user name come from the QrLogin
                    // passed in. No QR payload has been parsed at this point; that happens only in
                    // onPostExecute.
                    parameter.put("appId", account.getRequestId());
                    parameter.put("username", account.getUserLogonId());
                    RootBeer rootBeer = new RootBeer(context.getApplicationContext());
                    boolean isDeviceIsRooted = rootBeer.isRooted();
                    String appVersion, osVersion = ""+Build.VERSION.RELEASE;
                    try {
                        appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        appVersion = "";
                    }
                    parameter.put("rootedCheck", isDeviceIsRooted);
                    parameter.put("osDetails", ""+osVersion);
                    parameter.put("appVersion", appVersion);
                    parameter.put("deviceIp", deviceIp);
                    // The otp is always included here, unlike verifyAndActivate, which adds it
                    // only when non-empty.
                    parameter.put("otp", otp);

                    // Always encrypted: the same challenge and payload scheme as
                    // verifyAndActivate, without the notification or empty-key checks.
                    String secretKey = RandomStrings.randomAlphanumeric(16, null);

                    RsaHelper cipherHelper = new RsaHelper();
                    byte[] encryptedWithRSA = cipherHelper.encryptWithPublicKey(secretKey, encryptionKey);

                    AesCipher aesCipher = new AesCipher();
                    String secretKey32Byte = aesCipher.sha256Prefix(secretKey, 32);
                    String encryptedPayLoadEncode = aesCipher.encrypt(parameter.toString(), secretKey32Byte);

                    String encodedRSA = Base64.encodeToString(encryptedWithRSA, Base64.NO_WRAP);

                    JSONObject json = new JSONObject();
                    json.put("challenge", encodedRSA);
                    json.put("payload", encryptedPayLoadEncode);

                    String url = "https://authserver.example/mfid/requestSession_activatePushTokenGeneric.action" + MyApplication.getInstance().buildQueryString(json);

                    // The fixed URL starts with https, so protocol becomes 1 and postData is used.
                    if(url.toLowerCase().startsWith("https")) protocol = 1;

                    if(protocol==1){
                        activationStatus[0] = nh.getInstance().postData(context,url,null);
                    } else {
                        activationStatus[0] = nh.getInstance().postJson(context,url,null);
                    }
                    activationStatus[1] = secretKey32Byte;
                    return activationStatus;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String... res) {
                super.onPostExecute(res);
                try {
                    // Expects exactly the pair built above. A null from a failed background step
                    // shows failed_activation.
                    if (res != null && res.length == 2) {
                        String result = res[0], key = res[1];

                        AesCipher aesCipher = new AesCipher();
                        String decrypted = aesCipher.decrypt(result, key);

                        String Status;
                        JSONObject jsonObject = new JSONObject(decrypted);
                        // Status is compared case-insensitively here, so "SUCCESS" passes.
                        // handleActivationResponse later requires "Success" in that exact case.
                        if (jsonObject.has("Status")) {
                            Status = jsonObject.getString("Status").trim();
                        } else Status = null;

                        if (Status != null && Status.equalsIgnoreCase("success")) {
                            // The reply carries an XML QR document. It is parsed with the same
                            // data tag and xmlData names as doInBackground, and the last data
                            // element's values win.
                            String qrCode = jsonObject.getString("QrCode").trim();
                            NodeList nList = store.parseXmlDocument(qrCode).getElementsByTagName("data");
                            String[] parameters = context.getResources().getStringArray(R.array.xmlData);
                            for (int i = 0; i < nList.getLength(); i++) {
                                Element element = (Element) nList.item(i);
                                activationCode = store.getElementText(element, parameters[0]);
                                host = store.getElementText(element, parameters[1]);
                                port = store.getElementText(element, parameters[2]);
                                protocolRaw = store.getElementText(element, parameters[5]);
                                try {
                                    if (protocolRaw != null) {
                                        if (protocolRaw instanceof String) {
                                            protocol = Integer.valueOf(protocolRaw);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                String string = null;
                                try {
                                    // "Email" is read by its literal tag name. When present and
                                    // non-empty, it takes precedence over the separate prefix,
                                    // domain and extra tags.
                                    string = store.getElementText(element, "Email");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (string != null && !string.isEmpty()) {
                                    // Splits at the last dot: "user1.Example" gives prefix
                                    // "user1", domain "Example" and an empty extra. Without a dot,
                                    // the three fields keep their earlier values.
                                    int index = string.lastIndexOf(".");
                                    if (index != -1) {
                                        emailPrefix = string.substring(0, index);
                                        emailDomain = string.substring(index + 1, string.length());
                                        emailExtra = "";
                                    }
                                } else {
                                    emailPrefix = store.getElementText(element, parameters[6]);
                                    // Drops the last underscore and what follows, so "user1_7"
                                    // becomes "user1". A null value here throws and ends in the
                                    // outer catch.
                                    if (emailPrefix.contains("_")) {
                                        int index = emailPrefix.lastIndexOf("_");
                                        emailPrefix = emailPrefix.substring(0, index);
                                    }
                                    emailDomain = store.getElementText(element, parameters[7]);
                                    emailExtra = store.getElementText(element, parameters[8]);
                                }
                                clientId = store.getElementText(element, parameters[9]);
                                intervalSeconds = store.getElementText(element, parameters[10]);
                                description = store.getElementText(element, parameters[11]);
                                label = store.getElementText(element, parameters[12]);
                                accountType = store.getElementText(element, parameters[13]);
                                applicationName = store.getElementText(element, parameters[14]);
                                appCode = store.getElementText(element, parameters[15]);
                            }

                            // Publishes the parsed account through store.setListener, so
                            // handleActivationResponse reads it via store.getListener().
                            AppSettings obj = new AppSettings();
                            populateAccount(obj);
                            store.setListener(obj);

                            AuthPushDbHelper db = null;

                            // getInstance is static, so calling it through the null db resolves by
                            // type.
                            ArrayList<AppSettings> accounts = db.getInstance(context).getAllCredentials();

                            // Same first-hit rule as verifyAndActivate. Matching domain, user and
                            // app id, or any stored entry with a different IP, blocks the save. A
                            // matching license id and key reports the license as in use.
                            boolean isAlreadyExists1 = false, isAlreadyUsedInAnotherApplication = false;
                            int index = -1;
                            if (accounts != null) {
                                for (int i = 0; i < accounts.size(); i++) {
                                    AppSettings b = accounts.get(i);
                                    if ((b.getDomainName().equalsIgnoreCase(obj.getDomainName())
                                            && b.getUserXml().equalsIgnoreCase(obj.getUserXml()) && b.getAppIdValue().equalsIgnoreCase(obj.getAppIdValue()))
                                            || (!b.getIpAddress().equalsIgnoreCase(obj.getIpAddress()))) {
                                        isAlreadyExists1 = true;
                                        break;
                                    } else if (b.getLicenseId().equalsIgnoreCase(obj.getLicenseId()) && b.getLicenseKey().equalsIgnoreCase(obj.getLicenseKey())) {
                                        isAlreadyUsedInAnotherApplication = true;
                                        index = i;
                                        break;
                                    }
                                }
                            }

                            // Only a clean check stores the credential. handleActivationResponse
                            // then needs User, Password, Status and Device in this same decrypted
                            // reply.
                            if (!isAlreadyExists1 && !isAlreadyUsedInAnotherApplication) {
                                handleActivationResponse(decrypted);
                            } else {
                                if (isAlreadyExists1) {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, R.string.qrcode_not_authorised, Toast.LENGTH_SHORT).show();
                                }
                                if (isAlreadyUsedInAnotherApplication) {
                                    progressDialog.dismiss();
                                    if (index != -1) {
                                        AppSettings account = accounts.get(index);
                                        String msg = "This license is already used for user " + MyApplication.getInstance().resolveUsername(context, account.getUsrName()) + " in application " + account.getApplication() + ".";
                                        store.showMessageDialog(context, msg);
                                    }
                                }
                            }
                        } else {
                            // The toast shows only when validateServerResponse accepts the reply;
                            // the failure callback runs either way.
                            if (MyApplication.getInstance().validateServerResponse(context, decrypted)) {
                                Toast.makeText(context, context.getString(R.string.failed_activation), Toast.LENGTH_SHORT).show();
                            }
                            callback.onResult(context.getString(R.string.failed_activation));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.failed_activation), Toast.LENGTH_SHORT).show();
                        callback.onResult(context.getString(R.string.failed_activation));
                    }
                    // Dismissed here on every path that did not throw, even if
                    // handleActivationResponse already dismissed it.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.failed_activation), Toast.LENGTH_SHORT).show();
                    callback.onResult(context.getString(R.string.failed_activation));
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.execute();
    }

    /**
     * Stores the account locally without contacting the server, with no password or public key and
     * the device id as device. A stored entry with the same domain, user and app id blocks the
     * save with an already-existed toast. The callback fires only when the insert succeeds, and
     * the dialog is dismissed in every case.
     */
    private void saveNewToken(AppSettings account) {
                account.setUsrName(emailPrefix);
                account.setDevice(MyApplication.getInstance().getDeviceId(context));
                account.setPassWd(null);
                account.setPublicKey(null);
                account.setAppIp(store.getListener().getIpAddress());
                account.setAppPort(store.getListener().getPort());

                account.setPushIp("");
                account.setPushPortValue("");
                account.setSecureFlagInt(protocol);

                account.setSeed(store.getListener().getSeed());
                // Example: a client code of "30" stores counter 30 and an empty code stores 0. A
                // non-numeric code throws NumberFormatException up to verifyAndActivate's catch,
                // which shows tryagain.
                account.setCounter(!store.getListener().getClientCode().isEmpty() ? Integer.valueOf(store.getListener().getClientCode()) : 0);

                account.setNtpOffset(AuthPushDbHelper.readStoredOffset(context));

                AuthPushDbHelper  db = new AuthPushDbHelper(context);
                ArrayList<AppSettings> existingCredentials=db.getAllCredentials();

                boolean isAlreadyExists=false;
                if(existingCredentials!=null){
                    // If a getter returns null, the scan stops at that entry with isAlreadyExists
                    // still false, so the save goes ahead.
                    try {
                        for (int i = 0; i < existingCredentials.size(); i++) {
                            AppSettings existing = existingCredentials.get(i);
                            if (existing.getDomainName().equalsIgnoreCase(account.getDomainName())
                                    && existing.getUserXml().equalsIgnoreCase(account.getUserXml())
                                    && existing.getAppIdValue().equalsIgnoreCase(account.getAppIdValue())) {
                                isAlreadyExists = true;
                                break;
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                Toast toast;
                if (!isAlreadyExists){
                    // If saveCredential returns false, no toast or callback follows; only the
                    // dialog is dismissed.
                    if(db.saveCredential(context, account)){

                        AppConstants.lastSavedValue = "";
                        callback.onResult(context.getResources().getString(R.string.success));
                        toast=Toast.makeText(context, context.getString(R.string.token_activated_successfully),Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    toast = Toast.makeText(context,R.string.qrcode_alreadyexisted,Toast.LENGTH_SHORT);
                    toast.show();
                }
                if(progressDialog!=null)
                    progressDialog.dismiss();
            }

    /**
     * Maps otpauth values onto the fields the XML path fills, so populateAccount handles both
     * sources alike. The issuer fills both the activation code and the application name, so
     * license key and domain name come out equal. onPostExecute therefore takes the local-save
     * path. The interval is fixed at 30, and the secret is kept as the text from the URI.
     */
    private void storeOtpParams(String accountName, String secret,
                                String issuer, SecretDecoder.OtpType type, Integer counter) {
        // A missing or empty issuer becomes "UnKnown", so the two issuer-based fields still match.
        if (issuer == null || issuer.isEmpty()) {
            issuer = "UnKnown";
        }
        emailPrefix=accountName;
        clientId=secret;
        applicationName=issuer;
        intervalSeconds="30";
        description="type name = "+type.name()+" value = "+type.value;
        activationCode=issuer;
        }

    /**
     * Serializable holder for the four values read from an otpauth URI; every field is final and
     * set only through the private constructor.
     */
    private static class OtpParams implements Serializable {
        private final String secret;
        private final String issuer;
        private final SecretDecoder.OtpType type;
        private final Integer counter;

        private OtpParams(String secret, String issuer, SecretDecoder.OtpType type, Integer counter) {
            this.secret = secret;
            this.issuer = issuer;
            this.type = type;
            this.counter = counter;
        }
    }

    SecretDecoder otpHelper;
    public void parseOtpUri(Uri uri, boolean isBarcode) {
        String scheme = uri.getScheme().toLowerCase();
        String path = uri.getPath();
        String authority = uri.getAuthority();
        otpHelper=new SecretDecoder(context);

        if (!SCHEME_OTPAUTH.equals(scheme)) {
            return;
        }

        SecretDecoder.OtpType type;
        Integer counter;
        // TOTP uses the default counter. HOTP takes the counter query parameter and falls back to
        // the default when it is absent. A non-integer counter such as "abc" stops parsing with a
        // toast.
        if (TYPE_TOTP.equals(authority)) {
            type = SecretDecoder.OtpType.TOTP;
            counter = SecretDecoder.DEFAULT_COUNTER;
        } else if (TYPE_HOTP.equals(authority)) {
            type = SecretDecoder.OtpType.HOTP;
            String counterString = uri.getQueryParameter(PARAM_COUNTER);
            if (counterString != null) {
                try {
                    counter = Integer.parseInt(counterString);
                } catch (NumberFormatException nfe) {
                    // Invalid counter value
                    MyApplication.getInstance().showToastWithPrefix(context,context.getResources().getString(R.string.invalidcounter),"(KA-4079)");
                    return;
                }
            } else {
                counter = SecretDecoder.DEFAULT_COUNTER;
            }
        } else {
            // Unrecognized type
            return;
        }

        // Example: path "/user1" gives "user1"; "/" or a path without a leading slash gives null
        // and ends parsing.
        String accountName = parsePathLabel(path);   
        if (accountName == null) {
            return;
        }

        String secret = uri.getQueryParameter(PARAM_SECRET);
        String issuer = uri.getQueryParameter(PARAM_ISSUER);

        if (secret == null || secret.length() == 0) {
            return;
        }

        // The secret must decode; a value that decodeSecret rejects returns null and ends parsing
        // without storing anything.
        final byte[] decSecret = SecretDecoder.decodeSecret(secret);
        if (decSecret == null) {
            return;
        }
        // Stored every time: saveNewToken finds an account already there and says so.
        storeOtpParams(accountName, secret, issuer, type, counter);
    }

    /**
     * Returns the label after the leading slash, trimmed. It returns null when the path is null,
     * lacks the slash, or is blank after trimming.
     */
    private static String parsePathLabel(String path) {
        if (path == null || !path.startsWith("/")) {
            return null;
        }

        String accountName = path.substring(1).trim();
        if (accountName.length() == 0) {
            return null;
        } else {
            return accountName;
        }
    }

    /**
     * Copies the parsed fields into obj, turning each null into an empty string. The mapping is by
     * position, not by name. For example, the activation code becomes the license key, the host
     * the IP address, the interval the client code, the label the app id and the application name
     * the domain name.
     */
    private void populateAccount(AppSettings obj) {
        obj.setLicenseKey(activationCode == null ? "" : activationCode);
        obj.setIpAddress(host == null ? "" : host);
        obj.setPort(port == null ? "" : port);
        obj.setSecureFlag(protocolRaw == null ? "" : protocolRaw);
        obj.setUserXml(emailPrefix == null ? "" : emailPrefix);
        obj.setApplication(emailDomain==null?"":emailDomain);
        obj.setOrganisation(emailExtra==null?"":emailExtra);
        obj.setSeed(clientId==null?"":clientId);
        obj.setClientCode(intervalSeconds==null?"":intervalSeconds);
        obj.setLicenseId(description==null?"":description);
        obj.setAppId(label==null?"":label);
        obj.setPiValue(accountType==null?"":accountType);
        if(applicationName!=null)
            obj.setDomainName(applicationName);
        else obj.setDomainName("");
        // The pop flag takes the payload value only when sync is enabled. Otherwise, or when the
        // payload has none, it is "1".
        if(appCode!=null) {
            obj.setPopFlag(appCode);
            if (!AppConstants.isSyncEnabled)
                obj.setPopFlag("1");
        } else {
            obj.setPopFlag("1");
        }
    }

    /**
     * Runs off the main thread. It first makes the key pair and fetches the server time offset,
     * then parses the scanned text. The text is treated as an otpauth URI when it starts with the
     * otpauth string resource, and as an XML document otherwise. Any exception, including an empty
     * argument list, yields the exception_response text, which onPostExecute shows as an invalid
     * QR code.
     */
    @Override
    protected String doInBackground(String... strings) {
        try {
            loadKeyPair();
            new NetworkHelper().getServerTimeOffset(context);
            if (strings[0].startsWith(context.getResources().getString(R.string.otpauth))) {
                Uri uri=Uri.parse(strings[0]);
                this.parseOtpUri(uri,false);
            } else {
                // Each data element overwrites the same fields, so with several elements the last
                // one wins; xmlData gives the tag name for each position.
                NodeList nList = store.parseXmlDocument(strings[0]).getElementsByTagName("data");
                String[] parameters = context.getResources().getStringArray(R.array.xmlData);
                for (int i = 0; i < nList.getLength(); i++) {
                    Element element = (Element) nList.item(i);
                    activationCode = store.getElementText(element,parameters[0]);
                    host = store.getElementText(element,parameters[1]);
                    port = store.getElementText(element,parameters[2]);
                    protocolRaw = store.getElementText(element,parameters[5]);
                    try {
                        if (protocolRaw != null) {
                            if (protocolRaw instanceof String) {
                                // Example: "1" gives 1 and https, "0" gives 0 and http. A
                                // non-numeric value throws, is logged, and leaves protocol at its
                                // previous value, -1 at first.
                                protocol = Integer.valueOf(protocolRaw);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AuthPushDbHelper.getInstance(context);
                    String string = null;
                    try {
                        string = store.getElementText(element, "Email");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Same split as in submitActivation: the last dot separates prefix from
                    // domain.
                    if (string != null && !string.isEmpty()) {
                        int index = string.lastIndexOf(".");
                        if (index != -1) {
                            emailPrefix = string.substring(0, index);
                            emailDomain = string.substring(index + 1, string.length());
                            emailExtra = "";
                        }
                    } else {
                        emailPrefix = store.getElementText(element, parameters[6]);
                        if (emailPrefix.contains("_")) {
                            int index = emailPrefix.lastIndexOf("_");
                            emailPrefix = emailPrefix.substring(0, index);
                        }
                        emailDomain = store.getElementText(element, parameters[7]);
                        emailExtra = store.getElementText(element, parameters[8]);
                    }
                    clientId=store.getElementText(element,parameters[9]);
                    intervalSeconds=store.getElementText(element,parameters[10]);
                    description=store.getElementText(element,parameters[11]);
                    label=store.getElementText(element,parameters[12]);
                    accountType=store.getElementText(element,parameters[13]);
                    applicationName=store.getElementText(element,parameters[14]);
                    appCode=store.getElementText(element,parameters[15]);
                }
            }

            // store.setListener makes this the object that later steps read through
            // store.getListener(); the Gson JSON is only the task result.
            AppSettings obj=new AppSettings();
            populateAccount(obj);
            store.setListener(obj);
            Gson gson = new Gson();
            resultJson = gson.toJson(obj, AppSettings.class);

        } catch (Exception e) {
            Logger.error("tag","background",e.getMessage());
            resultJson=context.getString(R.string.exception_response);
        }
        return resultJson;
    }

    /**
     * Runs on the main thread and picks the next step. The gates must pass in order: network
     * available, a usable key pair, a non-empty organisation name, then a parse without exception.
     * A failed key pair or an empty organisation name ends in the tryagain toast.
     */
    @Override
    protected void onPostExecute(String result) {
        if(IpAddressReporter.isNetworkAvailable(context)) {
            // A null keyPair goes straight to the regenerate branch below.
            if(keyPair!=null && !keyPair[0].equalsIgnoreCase("ERROR GENERATING")){
                if(!store.getOrgName(context).isEmpty()){
                    if(result.equalsIgnoreCase(context.getString(R.string.exception_response))){
                        progressDialog.dismiss();
                        Toast.makeText(this.context,R.string.invalid_qrcode,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Update mode only touches the current account, and only when its user name,
                    // app id and license key match the parsed values. The callback then reports
                    // updationsecurityparameters whether the update matched, succeeded or failed.
                    if(isUpdate){
                        AppSettings obj = store.getListener();

                        AppSettings currentAccount = MyApplication.getInstance().getCurrentAccount(context);

                        AuthPushDbHelper dbHelper = AuthPushDbHelper.getInstance(context);
                        if (currentAccount.getUsrName().equalsIgnoreCase(obj.getUserXml())
                                && currentAccount.getAppIdValue().equalsIgnoreCase(obj.getAppIdValue())
                                && currentAccount.getLicenseKey().equalsIgnoreCase(obj.getLicenseKey())) {
                            currentAccount.setSeed(obj.getSeed());
                            currentAccount.setDomainName(obj.getDomainName());
                            currentAccount.setApplication(obj.getApplication());

                            // populateAccount overwrites every field it maps with the parsed
                            // values, including the seed, domain name and application just set.
                            populateAccount(currentAccount);
                            currentAccount.setAppIp(host == null ? "" : host);
                            currentAccount.setUsrName(emailPrefix == null ? "" : emailPrefix);
                            currentAccount.setAppIp(store.getListener().getIpAddress());
                            currentAccount.setAppPort(store.getListener().getPort());

                            currentAccount.setPushIp("");
                            currentAccount.setPushPortValue("");
                            currentAccount.setSecureFlagInt(protocol);

                            currentAccount.setSeed(store.getListener().getSeed());
                            // Same counter rule as elsewhere: "30" gives 30, empty gives 0.
                            currentAccount.setCounter(!store.getListener().getClientCode().isEmpty() ? Integer.valueOf(store.getListener().getClientCode()) : 0);

                            if (dbHelper.updateCredential(currentAccount, currentAccount.getAutoId())) {
                                Toast.makeText(context, "Security parameters updated successfully!", Toast.LENGTH_SHORT).show();
                                MyApplication.getInstance().syncAssociatedUsers(context, null);
                            } else {
                                Toast.makeText(context, "Update Failed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Invalid Credentials", Toast.LENGTH_SHORT).show();
                        }

                        if(progressDialog!=null)
                            progressDialog.dismiss();
                        callback.onResult(context.getResources().getString(R.string.updationsecurityparameters));
                        return;
                    }
                    AppSettings obj = store.getListener();

                    // A license key equal to the domain name, as otpauth codes produce, needs no
                    // time sync or device IP. It goes straight to verifyAndActivate, whose first
                    // check routes it to saveNewToken.
                    if (obj.getLicenseKey() != null
                            && !obj.getLicenseKey().isEmpty()
                            && obj.getDomainName() != null
                            && !obj.getDomainName().isEmpty()
                            && obj.getLicenseKey().equalsIgnoreCase(obj.getDomainName())) {
                        // The interval string is passed as the result argument.
                        String result1 = intervalSeconds;

                        // VERIFY AND SAVE TOKEN - START
                        verifyAndActivate(result1);
                        // VERIFY AND SAVE TOKEN - END
                        return;
                    }
                    // Any other code first syncs the clock and looks up the device IP in
                    // TimeSyncTask before registering with the server.
                    new TimeSyncTask().execute();
                    return;
                }
            } else {
                // Makes a new key pair for a later run; this run still ends with the tryagain
                // toast below.
                keyPair=cipherHelper.generateKeyPair();
            }
            Toast.makeText(context,R.string.tryagain,Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();
            Toast.makeText(context,context.getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
    }



    /**
     * Computes the device clock offset from the NTP URL stored in the PROM_RESPONSE_KEY preference
     * and saves it. It then fetches the device IP and calls verifyAndActivate. It uses the outer
     * task's dialog and fields, so it must start only after doInBackground has parsed the code.
     */
    private class TimeSyncTask extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... voids) {
            String result;
            String urlString = MyApplication.getInstance().getStringPref(AppConstants.PROM_RESPONSE_KEY, context);
            try{
                // The preference holds a JSON array whose first object has "ntpUrl". A missing or
                // malformed value throws JSONException, handled below.
                JSONArray jArray = new JSONArray(urlString);
                JSONObject json = new JSONObject();
                json = jArray.getJSONObject(0);
                String url = json.getString("ntpUrl");
                // The reply is read as the server time in milliseconds as text;
                // getServerTimeOffset is called as well.
                result = NetworkHelper.getInstance().getText(context, url);
                NetworkHelper.getInstance().getServerTimeOffset(context);
            }catch (JSONException je){
                // Before the first account is stored there is no ntpUrl: go on with offset 0.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A reply containing the exception_response text, "Bad Request" or the
                // failedtoconnect text stops here with a time-server toast and no activation.
                if (s != null && (s.contains(context.getString(R.string
                        .exception_response)) || s.contains("Bad Request") || s.contains(context.getString(R.string.failedtoconnect)))) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(context, R.string.timeserver_failed_connection, Toast.LENGTH_LONG).show();
                } else {
                    // currentTimeStamp is in seconds.
                    long currentTimeStamp = System.currentTimeMillis() / 1000;
                    // With no reply, the server time is taken as the device time, giving offset 0.
                    // Example: device time 5000 s and reply "4900000" ms give server 4900 s and
                    // offset 100. A non-numeric reply throws and reaches the catch below.
                    long serverTimeStamp = s == null ? currentTimeStamp * 1000 : Long.parseLong(s);
                    // Server time is in millis, the other one in seconds
                    serverTimeStamp = serverTimeStamp / 1000;
                    long offset = currentTimeStamp - serverTimeStamp;
                    // A positive offset means the device clock is ahead of the server.
                    AppUtilityHelper.saveOffset(context, offset);
                    AuthPushDbHelper.getInstance(context);

                    final AppSettings obj = store.getListener();

                    // Keeps the time reply for verifyAndActivate, since the callback's own
                    // parameter shadows s.
                    final String result = s;

                    MyApplication.getInstance().fetchAccountQuery(new ResultCallback() {
                        @Override
                        public void onResult(String s) {
                            if (s != null) {

                                // Same failure markers as in the six-argument constructor; any
                                // other non-null value is the device IP that verifyAndActivate
                                // sends.
                                if (s.equalsIgnoreCase("exception_occured") || (s.equalsIgnoreCase("no_internet")) || (s.equalsIgnoreCase("starting_alarm"))) {
                                    MyApplication.getInstance().showToast(context, context.getString(R.string.failedtoconnect));
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    deviceIp = s;
                                    verifyAndActivate(result);
                                }
                            }
                        }
                    }, context, obj);
                }
            } catch (Exception e) {
                // Any exception in this step, such as a failed number parse, ends with the
                // time-server toast.
                if (progressDialog != null)
                    progressDialog.dismiss();
                e.printStackTrace();
                Toast.makeText(context, R.string.timeserver_failed_connection, Toast.LENGTH_LONG).show();
            }
        }
    }

}
