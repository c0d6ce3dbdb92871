/*
 * Shows the app update layout and keeps a reference to itself in activity, alongside a fixed
 * update request code and an AppUpdateManager field.
 */
package com.velvaza.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;

import com.gov.in.R;

public class AppUpdateActivity extends AppCompatActivity {
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        activity = this;
    }

    private static final int UPDATE_REQUEST_CODE = 121;
    AppUpdateManager updateManager;

}
