/*
 * Fetches the current account's manage-account data each time the screen resumes and shows it as a
 * list of policy sections. The request encrypts the username and appId with AES under a key made
 * from a random 16-character seed. The seed itself is sent RSA-encrypted under the account's
 * public key, and the reply is decrypted with the same key. The adapter gets this activity as its
 * OptionSelectListener, and onOptionSelected puts the given title on the toolbar.
 */
package com.velvaza.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.DrawerBaseActivity;
import app.core.callback.ResultCallback;
import app.devicepolicy.ApiResponse;
import app.listener.OptionSelectListener;
import app.model.AppSettings;
import app.ui.adapter.ManagePolicyAdapter;

import com.google.gson.Gson;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;

import org.json.JSONObject;

/**
 * Manage Policy screen of the current account: the five policy sections of ManagePolicyAdapter,
 * built from a fresh manage-account reply each time the screen comes to the front.
 */
public class ManagePolicyActivity extends DrawerBaseActivity implements OptionSelectListener {
    RecyclerView policyList;
    TextView toolbarLeftText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_policy);
        policyList = findViewById(R.id.rv_policy);
        policyList.setLayoutManager(new LinearLayoutManager(context));
        // The left toolbar text opens the drawer and names the open section.
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0, 0);
        toolbarLeftText.setText(AppConstants.MANAGE_POLICY_TAB);
        toolbarLeftText.setOnClickListener(v -> handleAction(activity, "drawer_action"));
    }

    /**
     * Runs after onCreate too, so the list is fetched on the first start and again after a
     * country dialog, AddCountryActivity or a delete brings the screen back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchManageAccount(MyApplication.getInstance().getCurrentAccount(context));
    }

    /**
     * The same request as HomeActivity.fetchManageAccount. The decrypted reply becomes apiResponse
     * and the session, and a new adapter shows it with every section closed.
     */
    private void fetchManageAccount(final AppSettings settings) {
        String baseUrl = (settings.getSecureFlagInt() == 0)
                ? "http://" + settings.getAppIp() + ":" + settings.getAppPort() + "/mfid/requestSession_getManageAccount" : "";
        baseUrl = (settings.getSecureFlagInt() == 1)
                ? "https://" + settings.getAppIp() + ":" + settings.getAppPort() + "/mfid/requestSession_getManageAccount" : baseUrl;
        try {
            // A new seed on each call means each request and its reply use their own AES key.
            String randomSeed = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            byte[] encryptedRandomSeed = rsaHelper.encryptWithPublicKey(randomSeed, settings.getPublicKey());
            String base64EncodedRandomSeed = Base64.encodeToString(encryptedRandomSeed, Base64.NO_WRAP);
            AesCipher aes = new AesCipher();
            // The reply callback captures key and aes to decrypt the answer, so they must be the
            // same ones that encrypted this request's payload.
            final String key = AesCipher.sha256Prefix(randomSeed, 32);
            JSONObject jsonData = new JSONObject();
            jsonData.put("username", settings.getUserXml());
            jsonData.put("appId", settings.getAppIdValue());

            String encryptedData = aes.encrypt(jsonData.toString(), key);

            JSONObject requestParams = new JSONObject();
            // challengeResponse carries the RSA-encrypted seed that key was made from, and payload
            // carries the AES-encrypted username and appId JSON.
            requestParams.put("challengeResponse", base64EncodedRandomSeed);
            requestParams.put("payload", encryptedData);
            requestParams.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            // The parameters travel in the query string. The request body is the empty JSON object
            // passed to execute below.
            String urlWithQuery = baseUrl + MyApplication.getInstance().buildQueryString(requestParams);

            // The trailing arguments show a loading dialog, mark https when the flag is 1 and make
            // the request a POST.
            AsyncTask<String, Integer, String> task = new ServerRequestTask(context, urlWithQuery, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        // On a rejected reply nothing is decrypted, and apiResponse, the session
                        // and the list keep their earlier values.
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            return;
                        }
                        result = aes.decrypt(result, key);
                        apiResponse = new Gson().fromJson(result, ApiResponse.class);
                        // Saving the reply as the session too lets other screens, such as
                        // LogsActivity.getApiResponse, read the same data.
                        MyApplication.getInstance().setSession(context, apiResponse);
                        policyList.setAdapter(new ManagePolicyAdapter(ManagePolicyActivity.this, apiResponse, policyList, ManagePolicyActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If decrypt throws, result still holds the raw reply in the toast. If
                        // decrypt succeeds but parsing fails, it holds the decrypted text.
                        Toast.makeText(context, "(KA-4041) " + result, Toast.LENGTH_SHORT).show();
                    }
                }
            }, true, (settings.getSecureFlagInt() == 1), true);
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            // A failure while building the request is only logged: no request is sent and the list
            // stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onOptionSelected(String title) {
        // Only the toolbar text changes; the list and its adapter are left alone.
        toolbarLeftText.setText(title);
    }
}
