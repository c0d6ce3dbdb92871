/*
 * Carries out a delete once the user accepts the first confirmation from
 * ManagePolicyAdapter.showDeleteConfirm. For an activated device (action 1), onClick first asks
 * the application for the device IP through IpCheckCallback. That callback stores the IP on the
 * adapter and calls confirmDeleteDevice, which adds a second warning only when the target is this
 * device. Other actions send at once. sendDeleteRequest builds a typed JSON body, AES-encrypts it
 * under a key derived from a random challenge, RSA-encrypts the challenge with the account's
 * public key and sends both as URL query parameters. DeleteResponseCallback handles the reply.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import app.database.AuthPushDbHelper;
import app.devicepolicy.ActivatedDevice;
import app.devicepolicy.CountryPolicy;
import app.devicepolicy.DeviceDecision;
import app.devicepolicy.WifiDevice;
import app.dialog.PeriodDialog;
import app.model.AppSettings;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;
import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class DeleteDeviceClickListener implements View.OnClickListener {
    final ManagePolicyAdapter adapter;
    final PeriodDialog dialog;
    /**
     * Pairs with item's class: 0 is an ArrayList of CountryPolicy, 1 an ActivatedDevice, 2 a
     * WifiDevice, 3 a DeviceDecision. A mismatched pairing throws ClassCastException inside
     * sendDeleteRequest, where it is caught and printed, so nothing is sent.
     */
    final int actionType;
    final Context context;
    final Object item;

    DeleteDeviceClickListener(ManagePolicyAdapter adapter, PeriodDialog dialog, int actionType, Context context, Object item) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.actionType = actionType;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The first confirmation closes before the lookup or request starts; for action 1 a second
        // dialog may still follow from confirmDeleteDevice.
        dialog.dismiss();
        if (actionType == 1) {
            AppSettings appSettings = new AuthPushDbHelper(context.getApplicationContext()).loadCurrentCredential();
            // The lookup result reaches IpCheckCallback, which writes adapter.deviceIp before
            // calling confirmDeleteDevice. sendDeleteRequest reads that field for action 1, so the
            // IP has to arrive before the request is built.
            MyApplication.getInstance().fetchAccountQuery(new IpCheckCallback(this), context, appSettings);
        } else {
            sendDeleteRequest();
        }
    }

    /**
     * Compares the target's device ID, ignoring case, with this device's ID. Only on a match does
     * it show a warning naming the account, domain and application that will also go, with accept
     * and deny wired to ConfirmClickListener and CancelClickListener. Any other device is sent at
     * once.
     */
    final void confirmDeleteDevice(final Context context, final int actionType, final Object item) {
        //id, email, domain, app
        if (((ActivatedDevice) item).getDeviceId().equalsIgnoreCase(MyApplication.getInstance().getDeviceId(context))) {
            AppSettings appSettings = MyApplication.getInstance().getCurrentAccount(context);
            final PeriodDialog periodDialog = new PeriodDialog(context, 2);
            periodDialog.show();
            periodDialog.getHead().setText("");
            periodDialog.getSubHead().setText("Deleting " + MyApplication.getInstance().getDeviceId(context) + " " +
                    "will also remove account " + MyApplication.getInstance().resolveUsername(context, appSettings.getUserXml()) + " with domain " + appSettings.getDomainName() + " & application " + appSettings.getApplication());
            periodDialog.getAcceptIcon().setOnClickListener(new ConfirmClickListener(this, periodDialog));
            periodDialog.getDenyIcon().setOnClickListener(new CancelClickListener(this, periodDialog));
        } else {
            sendDeleteRequest();
        }
    }

    final void sendDeleteRequest() {
        AppSettings currentAccount = MyApplication.getInstance().getCurrentAccount(context);
        String serverUrl = "", encryptedServerUrl = "";
        // Secure flag 0 gives an http URL and 1 an https URL on the account's IP and port. Any
        // other value leaves serverUrl empty, so the final URL is the query string alone.
        if (currentAccount.getSecureFlagInt() == 0) {
            serverUrl = "http://" + currentAccount.getAppIp() + ":" + currentAccount.getAppPort() +
                    "/mfid/requestSession_deleteManagePolicies";
        }
        if (currentAccount.getSecureFlagInt() == 1) {
            encryptedServerUrl = "https://" + currentAccount.getAppIp() + ":" + currentAccount.getAppPort() +
                    "/mfid/requestSession_deleteManagePolicies";
        }
        if (currentAccount.getSecureFlagInt() == 1) {
            serverUrl = encryptedServerUrl;
        }
        try {
            // A fresh 16-character alphanumeric challenge is made per request. It goes out
            // RSA-encrypted as challengeResponse, and the payload's AES key is derived from it by
            // sha256Prefix(challenge, 32), so each request uses its own key.
            String challengeString = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            String challengeResponse = Base64.encodeToString(rsaHelper.encryptWithPublicKey(challengeString, currentAccount.getPublicKey()), Base64.NO_WRAP);
            AesCipher aesUtil = new AesCipher();
            String aesKey = AesCipher.sha256Prefix(challengeString, 32);
            JSONObject obj = new JSONObject();
            obj.put("username", currentAccount.getUserXml());
            obj.put("appId", currentAccount.getAppIdValue());
            ArrayList<CountryPolicy> dataList;
            // Each branch sets "type" plus the fields that identify the target. For action 0,
            // every selected country's ucmId is collected into one JSON array, so one request
            // deletes them all. An actionType outside 0–3 sends only username and appId.
            if (actionType == 0) {
                dataList = (ArrayList<CountryPolicy>) item;
                obj.put("type", "countryDecision");
                JSONArray ids = new JSONArray();
                for (int i = 0; i < dataList.size(); i++) {
                    ids.put(dataList.get(i).getUcmId());
                }
                obj.put("ucmId", ids);
            } else if (actionType == 1) {
                ActivatedDevice device = (ActivatedDevice) item;
                obj.put("type", "activatedDevices");
                obj.put("deviceId", device.getDeviceId());
                // Action 1 also reports whether the RootBeer library judges the device rooted, the
                // Android release, this app's versionName (left empty if the package lookup fails)
                // and the IP saved by IpCheckCallback.
                RootBeer rootbeer = new RootBeer(context.getApplicationContext());
                boolean isRooted = rootbeer.isRooted();
                //os details
                String osDetails = "";
                osDetails = osDetails + Build.VERSION.RELEASE;
                String app_version = "";
                try {
                    app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                obj.put("rootedCheck", isRooted);
                obj.put("osDetails", "" + osDetails);
                obj.put("appVersion", app_version);
                obj.put("deviceIp", adapter.deviceIp);
            } else if (actionType == 2) {
                // A WiFi delete first blanks the public-IP entry in the "sp" preferences. commit
                // writes it synchronously, before the request is built.
                SharedPreferences sharedpreferences = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString(context.getString(R.string.publicip), "");
                editor.commit();
                WifiDevice wifiDevice = (WifiDevice) item;
                obj.put("type", "wifiDevices");
                obj.put("bssid", wifiDevice.getBssid());
            } else if (actionType == 3) {
                DeviceDecision deviceDecision = (DeviceDecision) item;
                obj.put("type", "deviceDecision");
                obj.put("Ip", deviceDecision.getIp());
            }
            // The outer object holds the RSA-wrapped challenge, the encrypted payload and this
            // device's ID. buildQueryString appends it to the URL, and the task body is just an
            // empty JSON object.
            String encryptedPayload = aesUtil.encrypt(obj.toString(), aesKey);
            JSONObject object = new JSONObject();
            object.put("challengeResponse", challengeResponse);
            object.put("payload", encryptedPayload);
            object.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            serverUrl = serverUrl + MyApplication.getInstance().buildQueryString(object);
            // The middle flag follows the current account's secure setting, read again here. The
            // reply goes to DeleteResponseCallback with this listener as owner.
            AsyncTask<String, Integer, String> serverRequestTask = new ServerRequestTask(context, serverUrl,
                    new DeleteResponseCallback(this),
                    true, MyApplication.getInstance().getCurrentAccount(context).getSecureFlagInt() == 1, true);
            serverRequestTask.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
