/*
 * Shows one push login request passed in as JSON and sends the user's accept or deny answer to the
 * server. onCreate binds views and click listeners, parses the request into details and fills the
 * text fields, then may replay a button click from the intent action. Both answers meet in
 * sendDecision, which appends the answer suffix to the request key, encrypts it under the stored
 * server public key and sends it as a query value. When a response passes validation and contains
 * "success", the answer is written to the local log store and the screen closes.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.core.callback.ResultCallback;
import app.database.AuthPushDbHelper;
import app.dialog.PeriodDialog;
import app.model.AppSettings;
import app.model.DeviceInfo;
import app.model.PushRequest;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.DateUtils;
import com.velvaza.utils.IpAddressReporter;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Detail screen for one push login request, with accept and deny paths that send a signed answer
 * to the server.
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Answer code: 1 for accept, 0 for deny. It stays -2 until a button path sets it, and the
     * success callback passes it to the log update.
     */
    private int decision=-2 ;
    public boolean flagged = false;
    private TextView nameText, appNameText,ipText,deviceIdText,countryText, dateTimeText, accessMailText,helpLink;
    private RelativeLayout acceptButton, denyButton;


    /**
     * Parsed from the intent extra in populateDetails; sendDecision and logRecord read it
     * afterwards.
     */
    private PushRequest details;
    private AuthPushDbHelper localStore;
    private AppSettings serverConfig;


    TextView toolbarLeftText ;
    ImageView toolbarCenterImage;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Deny asks for confirmation first. Only the dialog's accept icon sends the answer; its
        // deny icon just closes the dialog.
        if(id == R.id.rel_deny_btn){
            final PeriodDialog alertDialog = new PeriodDialog(NotificationActivity.this, 2);
            alertDialog.show();
            alertDialog.getHead().setText("");
            alertDialog.getSubHead().setText(this.getResources().getString(R.string.dailog_three_sub_heading));
            alertDialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Without a network only a toast is shown and decision keeps its old value.
                    if(IpAddressReporter.isNetworkAvailable(context)){
                        decision = 0;
                        sendDecision(decision);
                    }else {
                        Toast.makeText(context,"Please check your internet connection",Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
        else if(id == R.id.rel_accept_btn){
            // Accept sends at once, with no confirmation dialog.
            if(IpAddressReporter.isNetworkAvailable(context)){
                decision = 1;
                sendDecision(decision);
            }else {
                Toast.makeText(context,"Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }
        else if(id == R.id.txt_help){
            Intent i=new Intent(this,HelpActivity.class);
            this.startActivity(i);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        bindViews();
        populateDetails();
        setupToolbar();
        // An intent action of "accept" or "deny" replays the matching button click. This needs
        // bindViews to have set the click listeners already. The deny path still shows its confirm
        // dialog.
        if ("accept".equals(getIntent().getAction())) acceptButton.performClick();
        else if ("deny".equals(getIntent().getAction())) denyButton.performClick();
    }
    /**
     * Reloads the current credential so the latest stored public key, host, port and secure flag
     * are used, not the ones read in bindViews.
     */
    private void sendDecision(int decision) {
        serverConfig = localStore.loadCurrentCredential();

        String uname = details.getUser();
        String encryptedSig ="";

        // User, app name and date must all be present and non-empty; otherwise no request is sent
        // and the error at the else branch is shown.
        if (!(TextUtils.isEmpty(uname) || TextUtils.isEmpty(details.getAppName()) || TextUtils.isEmpty(details.getDate()))) {
            RsaHelper rsaHelper = new RsaHelper();
            try {

                String key;
                // Request key "k1" becomes "k1_Accept" when decision is 1 and "k1_Deny" for any
                // other value, including 0.
                if(this.decision == 1){
                    key="_Accept";
                }
                else
                {
                    key="_Deny";
                }
                key=details.getKey()+key;
                byte[] encryptedBytes = rsaHelper.encryptWithPublicKey(key,serverConfig.getPublicKey());
                // NO_WRAP keeps the Base64 on one line so it URL-encodes as a single query value.
                // If encryption throws, the error is shown and no request is sent.
                encryptedSig = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtilityHelper.showError(context, null);
                return;
            }

            ArrayList<Object> temp_arr = new ArrayList<>();
            temp_arr.add(serverConfig.getAppIp());
            temp_arr.add(serverConfig.getAppPort());
            temp_arr.add(serverConfig.getUsrName());
            temp_arr.add(serverConfig.getAppIdValue());
            temp_arr.add(encryptedSig);

            try {
                String url = "";
                // Secure flag 1 selects https and any other value gives plain http. Each query
                // value is URL-encoded as UTF-8, so the '+', '/' and '=' of the Base64 signature
                // survive in the query string.
                String scheme = serverConfig.getSecureFlagInt() == 1 ? "https://" : "http://";
                url=scheme + serverConfig.getAppIp() + ":" + serverConfig.getAppPort() + "/mfid/requestSession_pushToken2.action" +
                        "?appname=" + URLEncoder.encode(String.valueOf(serverConfig.getAppIdValue()), "UTF-8")
                        + "&username=" + URLEncoder.encode(String.valueOf(serverConfig.getUsrName()), "UTF-8")
                        + "&challengeResponse=" + URLEncoder.encode(encryptedSig, "UTF-8")
                        + "&ip=" + URLEncoder.encode(String.valueOf(details.getIp()), "UTF-8")
                        + "&deviceId=" + URLEncoder.encode(String.valueOf(MyApplication.getInstance().getDeviceId(this)), "UTF-8");

                // The callback acts only when the response passes the application's validation and
                // contains "success". It then records the answer against the request key, shows a
                // toast and finishes; any other response leaves the screen open. The second flag
                // is true exactly when the URL uses https.
                AsyncTask<String, Integer, String> task = new ServerRequestTask(context, url, new ResultCallback() {
                    @Override
                    public void onResult(String response) {
                        if (MyApplication.getInstance().validateServerResponse(context, response) && response.contains("success")) {
                            localStore.updateLogResult(logRecord(), details.getKey(), decision);
                            Toast.makeText(context, getResources().getString(R.string.updatedec_success), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                },true,url.startsWith("https"),true);
                // All request data travels in the URL; the argument passed is an empty JSON
                // object.
                task.execute(new JSONObject().toString());

            } catch (Exception e) {
            }
        } else {
            AppUtilityHelper.showError(context, null);
        }
    }

    /**
     * The request as an access-log row, in the columns the push service logs it with, for a
     * pulled request that has no row yet.
     */
    private DeviceInfo logRecord() {
        // Location comes from the place text built in populateDetails, so that method must have
        // run. A null push query is stored as an empty string.
        DeviceInfo info = new DeviceInfo();
        info.setUserName(details.getUser());
        info.setAppName(details.getAppName());
        info.setOrganization(details.getOrganization());
        info.setDateTime(details.getDate());
        info.setRandomKey(details.getKey());
        info.setAppId(details.getAppId());
        info.setLocation(countryText.getText().toString());
        info.setIpAddress(details.getIp());
        info.setPushQuery(details.getPushQuery() != null ? details.getPushQuery() : "");
        String date = details.getDate();
        // If date conversion throws, the raw request date is kept as the formatted date.
        try {
            date = DateUtils.convertDate(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.setFormattedDate(date);
        return info;
    }

    private void populateDetails() {

       // The request arrives as JSON in the "Notification_Details" extra. Every later read of
       // details assumes this parse produced a request.
       Gson converter = new Gson();
       details = converter.fromJson(getIntent().getStringExtra("Notification_Details"), PushRequest.class);

        nameText.setText(details.getUser() !=null ? details.getUser() : "");
        appNameText.setText(details.getAppName() !=null?  details.getAppName() : "");
        ipText.setText(details.getIp() !=null ? details.getIp() : "");

        // City and country are joined with a comma. City "Pune" with country "India" gives
        // "Pune,India"; no city gives "India"; a city with no country gives "Pune,".
        String city = (details.getCity() !=null && !details.getCity().isEmpty() ? details.getCity() + "," : "");
        String country = city + (details.getCountry() !=null && !details.getCountry().isEmpty() ? details.getCountry() : "");

        countryText.setText(country);

        // A null formatted date shows as empty text.
        String dateTime = DateUtils.formatDate(details.getDate()) !=null ? DateUtils.formatDate(details.getDate()) : "" ;

        dateTimeText.setText(dateTime);
    }
    private void setupToolbar() {
        toolbarLeftText= findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage= findViewById(R.id.toolbar_center_img);
        // With a non-empty inherited items list, the left toolbar text shows a back icon and goes
        // back. Otherwise it has no icon and its listener does nothing.
        if(items!=null && items.size()!=0)
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back,0,0,0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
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
    /**
     * Sets the click listeners for help, deny and accept, which onCreate relies on before
     * replaying an intent action.
     */
    public void bindViews() {

        localStore = AuthPushDbHelper.getInstance(context);
        serverConfig = localStore.loadCurrentCredential();
        nameText = findViewById(R.id.txt_name);
        appNameText = findViewById(R.id.txt_appname);
        ipText = findViewById(R.id.txt_ip);
        deviceIdText = findViewById(R.id.txt_device_id);
        countryText = findViewById(R.id.txt_country);
        dateTimeText = findViewById(R.id.txt_date_time);
        accessMailText = findViewById(R.id.txt_access_mail);
        helpLink = findViewById(R.id.txt_help);
        helpLink.setOnClickListener(this);

        denyButton = findViewById(R.id.rel_deny_btn);
        denyButton.setOnClickListener(this);

        acceptButton = findViewById(R.id.rel_accept_btn);
        acceptButton.setOnClickListener(this);

    }

}
