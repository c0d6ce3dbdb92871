/*
 * Displays a notification's event details and runs the update the user picks. onCreate binds views
 * and sets up the toolbar, then initProgressDialog creates the loading dialog and parses the
 * intent's JSON, which fills the views and wires the two update buttons only when parsing
 * succeeds. Either button stores the launch choice, shows the loading dialog and starts an IP
 * check that calls back into onResult. onNewIntent repeats the parse for the newer intent.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.core.callback.ResultCallback;
import app.dialog.LoadingDialog;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.IpAddressReporter;
import com.gov.in.R;

import org.json.JSONObject;

/**
 * Shows the event details from the "Notification_Details" JSON extra. It lets the user run an
 * update, optionally launching afterwards. The outcome goes to handleQueryResult, and the
 * activity then finishes.
 */
public class UpdateMail extends BaseActivity implements View.OnClickListener, ResultCallback{

    LinearLayout updateButtonLayout, updateLaunchButtonLayout;
    LinearLayout helpLayout;
    TextView appNameView, userView, organisationView, ipView, locationView, timeView,
            textView1, textView2, updateButtonText, updateLaunchButtonText;
    TextView leftTextView;
    ImageView centerImage, singleButtonImage;
    String appName, userName, organization, ipAddress, eventDate, city, country, location;
    String logTag = getClass().getSimpleName();
    LoadingDialog progressDialog;
    /**
     * Remembers which button was pressed, because the result arrives later in onResult and is
     * passed on from there.
     */
    boolean launchAfterUpdate = false;

    /**
     * Each call creates a fresh loading dialog and then re-reads the notification details, so
     * onNewIntent also refreshes the views.
     */
    private void initProgressDialog() {
        progressDialog = new LoadingDialog(context);
        parseNotificationDetails();
    }

    private void startUpdate(boolean launchAfterUpdate) {
        this.launchAfterUpdate = launchAfterUpdate;
        if (progressDialog != null)
            progressDialog.show();

        IpAddressReporter ipAddressReporter = new IpAddressReporter(context);
        // This activity is the callback, so the check's outcome arrives in onResult.
        ipAddressReporter.startIpCheck(this);

    }

    private void bindViews() {
        singleButtonImage = findViewById(R.id.appwidget_singlebutton_img);
        userView = findViewById(R.id.updatemail_user);
        organisationView = findViewById(R.id.updatemail_organisation);
        appNameView = findViewById(R.id.updatemail_appname);
        ipView = findViewById(R.id.updatemail_ip);
        locationView = findViewById(R.id.updatemail_location);
        timeView = findViewById(R.id.updatemail_time);
        updateButtonLayout = findViewById(R.id.updatemail_updatebtn);
        updateLaunchButtonLayout = findViewById(R.id.updatemail_updatelaunchbtn);
        textView1 = findViewById(R.id.updateemail_textview1);
        textView2 = findViewById(R.id.updateemail_textview2);
        updateButtonText = findViewById(R.id.updateemail_tv_update_btn);
        updateLaunchButtonText = findViewById(R.id.updateemail_tv_updatelnch_btn);
        helpLayout = findViewById(R.id.ll_help);
        // Only the help entry is wired here; the update buttons get listeners in populateViews,
        // after the details parse.
        helpLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updatemail_updatebtn:
                startUpdate(false);
                break;
            case R.id.updatemail_updatelaunchbtn:
                startUpdate(true);
                break;
            case R.id.ll_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
        }
    }


    private void parseNotificationDetails() {
        try {

            // All fields are cleared first so values from an earlier intent don't survive a failed
            // parse of a new one.
            country = "";
            city = "";
            location = "";
            appName = "";
            organization = "";
            ipAddress = "";
            eventDate = "";
            userName = "";

            // With no extra, or a null one, a toast is shown and the views and buttons are left as
            // they were, so on first launch the update buttons never get listeners.
            if (!(getIntent().hasExtra("Notification_Details"))) {
                Toast.makeText(context, "No valid credentials", Toast.LENGTH_SHORT).show();
                return;
            }
            String notificationDetailsString = getIntent().getStringExtra("Notification_Details");
            if (notificationDetailsString == null) {
                Toast.makeText(context, "No valid credentials", Toast.LENGTH_SHORT).show();
                return;
            }
            // Text that isn't valid JSON throws here and lands in the catch, leaving the fields
            // empty.
            JSONObject notificationDetails = new JSONObject(notificationDetailsString);
            // getString throws when a key is missing. If any of User, IP, Date, AppName or
            // Organization is absent, parsing stops in the catch and the views are not populated.
            userName = notificationDetails.getString("User") != null ? notificationDetails.getString("User").trim() : "";
            ipAddress = notificationDetails.getString("IP") != null ? notificationDetails.getString("IP").trim() : "";
            eventDate = notificationDetails.getString("Date") != null ? notificationDetails.getString("Date").trim() : "";
            appName = notificationDetails.getString("AppName") != null ? notificationDetails.getString("AppName").trim() : "";
            organization = notificationDetails.getString("Organization") != null ? notificationDetails.getString("Organization").trim() : "";
            // City and country are optional; optString falls back to "", so a missing key leaves
            // the field empty, and a value of only spaces becomes "" after trim.
            if (notificationDetails.optString("city", "") != null && !notificationDetails.optString("city", "").isEmpty())
                city = notificationDetails.optString("city", "").trim();
            if (notificationDetails.optString("country", "") != null && !notificationDetails.optString("country", "").isEmpty())
                country = notificationDetails.optString("country", "").trim();
            populateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {

        leftTextView = findViewById(R.id.toolbar_left_tv);

        centerImage = findViewById(R.id.toolbar_center_img);

        // Same rule as the other toolbars: no items means no icon and an inert click; otherwise a
        // home icon that goes back, and only that branch sets the "Update Mail" title.
        if (items == null || items.size() == 0) {
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            return;
        }
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24, 0, 0, 0);

        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        leftTextView.setText("Update Mail");


    }



    /**
     * Joins location from the optional parts: city "Pune" and country "India" give "Pune,India",
     * only a country gives just the country, and with neither the location view is not set at all.
     */
    private void populateViews() {
        if (!city.isEmpty()) {
            if (!country.isEmpty())
                location = city + "," + country;
            else
                location = city;
            locationView.setText(location);
        } else if (!country.isEmpty()) {
            location = country;
            locationView.setText(location);
        }
        // The raw user value is passed through resolveUsername before display.
        userView.setText(MyApplication.getInstance().resolveUsername( context, userName ));
        organisationView.setText(organization);
        appNameView.setText(appName);
        ipView.setText(ipAddress);
        timeView.setText(eventDate);
        // The update buttons become clickable only here, after a successful parse.
        updateButtonLayout.setOnClickListener(this);
        updateLaunchButtonLayout.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_update_mail);

        bindViews();
        setupToolbar();
        initProgressDialog();
        // The single-button image hands its click to MyApplication.handleWidgetClick.
        singleButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.handleWidgetClick(context);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initProgressDialog();
    }

    @Override
    public void onResult(String results) {
        // The loading dialog is dismissed before the result is handled.
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
        // finish runs after any result, even when context is null and the result is not handed on.
        if (context != null) {
            MyApplication.getInstance().handleQueryResult(context, results, launchAfterUpdate);
        }
        finish();
    }
}
