/*
 * Fetches the pending push requests from the server and lists them, refreshing on swipe and on
 * each new intent. Each fetch makes a fresh 16-character random key and sends it, encrypted under
 * the server public key, as the challenge response. A key derived from that random key decrypts
 * the AES-encrypted response, which is parsed as a JSON list of requests. Each successful fetch
 * shows the items through a new adapter.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.DrawerBaseActivity;
import app.callback.IntListener;
import app.core.callback.ResultCallback;
import app.database.AuthPushDbHelper;
import app.model.AppSettings;
import app.model.PushRequest;
import app.ui.adapter.PullRequestAdapter;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.IpAddressReporter;
import com.velvaza.utils.Logger;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class PullActivity extends DrawerBaseActivity {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView toolbarLeftText ;
    AuthPushDbHelper localStore;
    ImageView toolbarCenterImage;
    TextView emptyText;

    private void bindViews(){
        recyclerView = findViewById(R.id.recyclerview);
        swipeRefresh = findViewById(R.id.swipetorefresh);

    }
    private   ArrayList<PushRequest> pullItems;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull);

        bindViews();


        localStore = AuthPushDbHelper.getInstance(context);
        setupToolbar();
        fetchPullItems();
        setupRefresh();


    }

    /**
     * Every exit stops the refresh spinner: no network, no URL, the response callback and any
     * exception.
     */
    private void fetchPullItems() {
        try{
            if(!IpAddressReporter.isNetworkAvailable(context)){
                Toast.makeText(context, "(KA-4098) " + context.getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
                return;
            }

            AppSettings serverConfig = localStore.loadCurrentCredential();


            RsaHelper rsaHelper = new RsaHelper();
            // the response is decrypted with this key
            final String randomKey = RandomStrings.randomAlphanumeric(16,null);
            // The random key travels only in encrypted form, as Base64 without line breaks.
            byte[] encryptedBytes = rsaHelper.encryptWithPublicKey(randomKey, serverConfig.getPublicKey());
            String encryptedSig = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            String serverUrl = serverConfig.getAppIp();
            String url = "";

            if(serverConfig.getSecureFlagInt() == 0)// non secure mode
            		url = "http://" + serverConfig.getAppIp() + ":" + serverConfig.getAppPort() +  "/mfid/requestSession_getAllNotificationsNew.action";
            if(serverConfig.getSecureFlagInt() == 1)// secure mode
                    url = "https://" + serverConfig.getAppIp() + ":" + serverConfig.getAppPort() +   "/mfid/requestSession_getAllNotificationsNew.action";

            Logger.log(tag, "doInBackground", url);
            // A secure flag other than 0 or 1 leaves the URL empty; the spinner stops and no request
            // is made.
            if (url.isEmpty()) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            // Device id and the encrypted key become query parameters through the application's
            // query builder and are appended to the action path.
            JSONObject jsonTemp = new JSONObject();
            jsonTemp.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            jsonTemp.put("challengeResponse", encryptedSig);
            String strJson = MyApplication.getInstance().buildQueryString(jsonTemp);
            url = url +strJson;

           // randomKey is final so the callback can use it. Because each fetch makes its own key,
           // each response is decrypted with the key of the request that produced it.
           AsyncTask<String, Integer, String> task = new ServerRequestTask(context, url, new ResultCallback() {
                @Override
                public void onResult(String response) {
                    try{
                    swipeRefresh.setRefreshing(false);

                        // A response that fails validation ends here; the spinner is already
                        // stopped and the current list is untouched.
                        if(!MyApplication.getInstance().validateServerResponse(context, response)){
                            return;
                        }

                        final AesCipher cipher = new AesCipher();

                        // Decryption uses a key of length 32 derived from randomKey by
                        // AesCipher.sha256Prefix.
                        String notifInfo = cipher.decrypt(response, AesCipher.sha256Prefix(randomKey, 32));
                        Gson converter = new Gson();
                        pullItems = converter.fromJson(notifInfo, new TypeToken<ArrayList<PushRequest>>(){}.getType());

                        // A null parse keeps the old list and shows a toast. An empty list is
                        // still shown, with the empty text made visible.
                        if (pullItems != null) {
                            showItems(pullItems);

                            if (pullItems.size() == 0) {
                                emptyText.setVisibility(View.VISIBLE);
                            }else{
                                emptyText.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(context,"(KA-4099) Data not available", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception ex) {
                        // Decryption and parse failures land here and show the raw response in a
                        // toast.
                        ex.printStackTrace();

                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, " (KA-4100) " + response, Toast.LENGTH_SHORT).show();
                    }
                }
           }, true, url.startsWith("https"),true);

            task.execute(new JSONObject().toString());

        }catch (Exception ex)
        {
            swipeRefresh.setRefreshing(false);

            ex.printStackTrace();
        }

    }

    private void setupRefresh() {
        // A swipe starts the same fetch; the layout shows its spinner until fetchPullItems stops
        // it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPullItems();
            }
        });


    }

    /**
     * Builds a fresh layout manager and adapter on each call, replacing whatever was listed.
     */
    private void showItems(ArrayList<PushRequest> pullItems) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        final PullRequestAdapter adapter = new PullRequestAdapter(context, pullItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent returns it, then fetches again.
        setIntent(intent);
        fetchPullItems();
    }
    public IntListener intListener = new IntListener() {
        @Override
        public void onSelected(int mp) {
        }
    };


    private void setupToolbar() {
        toolbarLeftText= findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage= findViewById(R.id.toolbar_center_img);
        // Binds the empty text here. The fetch callback uses it, so this must run before
        // fetchPullItems.
        emptyText = findViewById(R.id.no_pending_txt);

        // With a non-empty inherited items list, the left item shows a home icon, reads "Pull" and
        // goes back. Otherwise it has no icon and a listener that does nothing.
        if(items!=null && items.size()!=0)
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24,0,0,0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
            toolbarLeftText.setText("Pull");
        }
        else
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }
}
