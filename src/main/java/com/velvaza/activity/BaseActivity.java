/*
 * A plain Activity that only shows the set-PIN layout when it is created.
 */
package com.velvaza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gov.in.R;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);


    }
}
