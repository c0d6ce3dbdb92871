/*
 * Shows the contact-administrator screen under a toolbar whose back control depends on whether the
 * base activity has any accounts. It calls refresh both on creation and on each new intent,
 * storing that intent with setIntent first so getIntent returns it.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseActivity;

import com.gov.in.R;

public class ContactAdministratorActivity extends BaseActivity {
    TextView toolbarLeftText;
    ImageView toolbarCenterImage;
    TextView titleText;
    TextView subtitleText;
    private void setupToolbar() {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);
        // With no accounts, the left toolbar text gets no icon and a click handler that does
        // nothing. Otherwise it shows the back drawable and returns to the previous screen.
        if (accounts == null || accounts.size() == 0) {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
    private void refresh() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_administrator);
        setupToolbar();
        refresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        refresh();
    }
}
