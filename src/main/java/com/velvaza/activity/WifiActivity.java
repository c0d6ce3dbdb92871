/*
 * Shows the device's trusted Wi-Fi networks from the policy session kept by MyApplication as rows
 * in a RecyclerView, and offers a button to register another account. onCreate binds the views,
 * then loadTrustedNetworks turns the session's WifiDevice list into ProvisionFlow rows for a
 * DeviceAdapter. onNewIntent rebuilds the list when a running instance is reused.
 * requestManageAccount fetches a new session by sending an RSA-wrapped random nonce and an
 * AES-encrypted payload, then decrypts the reply with the nonce-derived key and stores it. The
 * wifiPolicy, accounts, activity and context fields are inherited from DrawerBaseActivity.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.DeviceAdapter;
import app.base.DrawerBaseActivity;
import app.core.callback.ClickHandler;
import app.core.callback.ResultCallback;
import app.model.AppSettings;
import app.model.Message;
import app.model.ProvisionFlow;
import app.devicepolicy.ApiResponse;
import app.devicepolicy.MenuItem;
import app.devicepolicy.WifiDevice;

import com.google.gson.Gson;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WifiActivity extends DrawerBaseActivity {
    TextView addAccountButton;
    RecyclerView recyclerView;

    TextView leftTextView;
    ImageView centerImage;

    public static final String TRUSTED_TITLE = "MANAGE TRUSTED WiFi NETWORKS";

    /**
     * Constructs and populates the list of trusted Wi-Fi networks for this device from the active
     * policy session.
     * Each entry is stored as a ProvisionFlow: a menu-title flow at position 0 (step 4),
     * followed by one ProvisionFlow per trusted network (step 1), each carrying a WifiDevice.
     * When no networks are listed, a single placeholder flow (step 3) is added instead.
     * The resulting list is bound to a DeviceAdapter; a click with action 2 on a network item
     * opens the delete dialog via the parent DrawerBaseActivity.
     */
    private void loadTrustedNetworks() {
        try {
            // The stored session is read again on each call, so a list built after setSession
            // shows the newest policy. With no session the method returns before any adapter is
            // set, and the RecyclerView stays empty.
            wifiPolicy = MyApplication.getInstance().getSession(context);
            if (wifiPolicy == null) {
                return;
            }

            // Rows are held in display order: the header first, then either one row per network or
            // one message row. With two networks the list has three entries: the header at 0 and
            // the networks at 1 and 2.
            ArrayList<ProvisionFlow> provisionFlows = new ArrayList<>();
            MenuItem menuItem = new MenuItem(TRUSTED_TITLE, true);
            ProvisionFlow menuFlow = new ProvisionFlow();
            menuFlow.setCurrentStep(4);
            menuFlow.setMenuItem(menuItem);
            provisionFlows.add(menuFlow);
            // A null getData() throws here; the catch below logs it, and no adapter is bound.
            List<WifiDevice> wifiDevices = wifiPolicy.getData().getWifiDevices();
            if (wifiDevices != null && wifiDevices.size() > 0) {
                for (int i = 0; i < wifiDevices.size(); i++) {
                    ProvisionFlow temp = new ProvisionFlow();
                    temp.setCurrentStep(1);
                    temp.setWifiDevice(wifiDevices.get(i));
                    provisionFlows.add(temp);
                }
            } else {
                ProvisionFlow temp = new ProvisionFlow();
                temp.setCurrentStep(3);
                temp.setMessage(new Message("No Trusted Wifi Networks Available!"));
                provisionFlows.add(temp);
            }

            // Each call builds a new adapter over a new list, so repeated loads replace every row
            // instead of updating the old ones.
            RecyclerView.Adapter adapter = new DeviceAdapter(activity, provisionFlows, new ClickHandler() {
                @Override
                public void onAction(int position, Object object) {
                    // Action 2 on a trusted network opens the delete dialog
                    if (position == 2 && object instanceof WifiDevice) {
                        // The instanceof check keeps any object that is not a WifiDevice, such as
                        // the header or message rows, from reaching the delete dialog.
                        WifiDevice wifiBundle = (WifiDevice) object;
                        showDeleteDialog(context, position, wifiBundle, 0);
                    }
                }

                @Override
                public void onTextClick(int position, String text) {

                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // A failure while the list is being built is only logged, and the screen keeps
            // whatever adapter it had before.
            e.printStackTrace();
        }
    }

    /**
     * Requests the manage-account session from the server and stores the decrypted policy
     * response as the current session.
     *
     * @param appSettings the account whose server, keys and credentials are used
     */
    private void requestManageAccount(AppSettings appSettings) {

        // The secure flag picks the scheme: 0 gives an http URL, 1 gives https, and any other
        // value leaves the URL empty, so only the query string is requested.
        String url = "";
        if (appSettings.getSecureFlagInt() == 0) {
            url = "http://" + appSettings.getAppIp() + ":" + appSettings.getAppPort() + "/mfid/requestSession_getManageAccount";
        } else {
            url = "";
        }

        if (appSettings.getSecureFlagInt() == 1) {
            url = "https://" + appSettings.getAppIp() + ":" + appSettings.getAppPort() + "/mfid/requestSession_getManageAccount";
        }

        try {

            // A new 16-character nonce is made for each request; it serves both as the
            // RSA-encrypted challenge and as the source of the AES key.
            String nonce = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            byte[] encryptedBytes = rsaHelper.encryptWithPublicKey(nonce, appSettings.getPublicKey());
            // NO_WRAP keeps the Base64 text on one line, so no line break ends up inside the value
            // placed in the query string.
            String challengeResponse = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            AesCipher aesCipher = new AesCipher();
            // The AES key comes from the nonce alone, so anyone who recovers the nonce from
            // challengeResponse can derive the same key; the reply is decrypted with this key
            // below.
            String encryptionKey = AesCipher.sha256Prefix(nonce, 32);

            JSONObject extractData = new JSONObject();
            extractData.put("username", appSettings.getUserXml());
            extractData.put("appId", appSettings.getAppIdValue());
            String payload = aesCipher.encrypt(extractData.toString(), encryptionKey);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("challengeResponse", challengeResponse);
            jsonObject.put("payload", payload);
            jsonObject.put("deviceId", MyApplication.getInstance().getDeviceId(context));

            String requestQueryString = MyApplication.getInstance().buildQueryString(jsonObject);
            AsyncTask<String, Integer, String> task;
            task = new ServerRequestTask(context, url + requestQueryString, new ResultCallback() {
                @Override
                public void onResult(String result) {

                    try {
                        // A response that fails validation ends the callback here, and the
                        // previous session is kept.
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            return;
                        }
                        result = aesCipher.decrypt(result, encryptionKey);

                        Gson jsonConverter = new Gson();
                        wifiPolicy = jsonConverter.fromJson(result, ApiResponse.class);
                        // Store the decrypted policy as the current session
                        MyApplication.getInstance().setSession(context, wifiPolicy);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // If decryption fails, the toast shows the raw server reply; if Gson
                        // parsing fails instead, it shows the already decrypted text, because
                        // result was reassigned.
                        Toast.makeText(context, "(KA-4101) " + result, Toast.LENGTH_SHORT).show();
                    }
                }
            }, false, appSettings.getSecureFlagInt() == 1, true);
            // The body argument is an empty JSON object; the request data travels only in the
            // query string built above.
            task.execute(new JSONObject().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With at least one account, the left toolbar item becomes a home icon that goes back. With
     * none, it loses its icon and its clicks do nothing, but its text is not cleared.
     */
    private void setupToolbar(){
        leftTextView = findViewById(R.id.toolbar_left_tv);
        centerImage = findViewById(R.id.toolbar_center_img);

        if (accounts != null && accounts.size() != 0) {
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24, 0,0, 0);
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            leftTextView.setText("");

        } else {
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }
    /**
     * Configures the Wi-Fi settings activity: sets up the toolbar, sets the current activity
     * references, binds the add-account button (launching QR registration or the registration
     * form depending on {@link AppConstants#isSyncEnabled}), and loads the trusted WiFi list.
     *
     * @param savedInstanceState the previous saved state, or null on first launch
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        // activity and context are set before loadTrustedNetworks and the add-account handler run,
        // because both use them.
        activity = this;
        context = this;

        setupToolbar();

        addAccountButton = findViewById(R.id.tv_addaccount);
        // recyclerView must be found before loadTrustedNetworks runs; if it were null, the list
        // code would throw inside its try, and the list would stay empty.
        recyclerView = findViewById(R.id.recyclerview);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConstants.isSyncEnabled)
                    MyApplication.getInstance().startActivityNewTask(context, ActivityForm.class, null);
                else
                    MyApplication.getInstance().startActivityNewTask(context, RegisterActivityUsingQR.class, null);
            }
        });

        loadTrustedNetworks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent instead of the one that created the
        // activity; the list is then rebuilt from the current session.
        setIntent(intent);
        loadTrustedNetworks();
    }
}
