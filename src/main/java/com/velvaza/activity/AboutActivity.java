/*
 * Shows the About screen with a back arrow in the toolbar and the installed app version read from
 * the package manager.
 */
package com.velvaza.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import com.gov.in.R;

/**
 * Drawer "About" screen: the app name (set in the layout) and the installed version as
 * "Version versionName (versionCode)".
 */
public class AboutActivity extends BaseActivity {

    TextView versionText;
    TextView leftTextView;
    ImageView centerImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        leftTextView = findViewById(R.id.toolbar_left_tv);
        centerImage = findViewById(R.id.toolbar_center_img);
        // The arrow is drawn left of the toolbar text, and tapping that text goes back.
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        versionText = findViewById(R.id.tv_version);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Example: versionName "2.1" with versionCode 21 shows "Version 2.1 (21)".
            versionText.setText("Version " + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of the app's own package is not expected to fail; if it does, the view keeps
            // the layout's text.
            e.printStackTrace();
        }
    }
}
