package com.velvaza.activity;

import android.os.Bundle;
import android.view.View;

import app.base.BaseActivity;
import app.fragment.TermsFragment;

import com.velvaza.utils.AppPrefs;
import com.gov.in.R;

/**
 * Shows the licence text (TermsFragment). "I agree" stores the agreement and closes the screen;
 * back closes it without storing anything.
 */
public class LicenceAgreementActivty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new TermsFragment()).commit();
        }
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppPrefs(LicenceAgreementActivty.this).setLicenseAgreementDone(true);
                finish();
            }
        });
    }
}
