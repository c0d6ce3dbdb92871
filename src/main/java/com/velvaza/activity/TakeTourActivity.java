/*
 * Shows a tour menu with two entries that each open ViewPagerActivity, passing an int "key" of 0
 * for the web login entry and 1 for the IMAP entry. onCreate sets up the toolbar, then binds the
 * two layouts and only then attaches click listeners, since setClickListeners uses the views that
 * bindLayouts finds. prepareContent has an empty body and runs after creation and on each new
 * intent.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

public class TakeTourActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    LinearLayout imapLayout,webLoginLayout;
    TextView leftTextView;
    ImageView centerImage;

    private void prepareContent() {

    }

    private void setClickListeners() {

        webLoginLayout.setOnClickListener(this);
        imapLayout.setOnClickListener(this);
    }

    /**
     * When items is null or empty, the toolbar's left text gets no icon and a click handler that
     * does nothing; otherwise it shows a back icon that calls onBackPressed.
     */
    private void setupToolbar() {

        leftTextView = findViewById(R.id.toolbar_left_tv);

        centerImage = findViewById(R.id.toolbar_center_img);

        if (items == null || items.size() == 0) {
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            return;
        }
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);

        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    public void bindLayouts() {
        webLoginLayout = findViewById(R.id.ll_weblogin);
        imapLayout = findViewById(R.id.ll_imap);
    }
    @Override
    public void onClick(View v) {

        Bundle args;
        // Both entries start the same activity and differ only in the "key" value put in args.
        switch (v.getId()) {
            case R.id.ll_weblogin:
                args = new Bundle();
                args.putInt("key", 0);
                MyApplication.getInstance().startActivityNewTask(context, ViewPagerActivity.class,  args);
                break;

            case R.id.ll_imap:
                args = new Bundle();
                args.putInt("key", 1);
                MyApplication.getInstance().startActivityNewTask(context, ViewPagerActivity.class,  args);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_tour);
        setupToolbar();
        bindLayouts();
        setClickListeners();
        prepareContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // first started the activity.
        setIntent(intent);
        prepareContent();
    }
}
