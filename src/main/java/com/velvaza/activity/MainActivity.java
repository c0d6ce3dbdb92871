package com.velvaza.activity;

import android.os.Bundle;

import app.base.BaseActivity;
import app.fragment.OtpFragment;

import com.gov.in.R;

/**
 * Plain host of the OTP screen (OtpFragment), which shows its toolbar without the drawer button
 * here.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new OtpFragment()).commit();
    }
}
