/*
 * Sets up the help screen's toolbar and two option rows, and sends every tap through the one
 * onClick handler. The toolbar's left text works as the back button. Each row passes its target
 * activity class to MyApplication.startActivityNewTask.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

/**
 * Help hub, opened from the drawer "Help Videos", the end of the tour and the help link of a
 * login request. It leads to the tour (TakeTourActivity) and the tutorial videos
 * (WatchVideoActivity).
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout takeTourLayout, watchVideoLayout;
    TextView leftTextView;
    ImageView centerImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        leftTextView = findViewById(R.id.toolbar_left_tv);
        centerImage = findViewById(R.id.toolbar_center_img);
        // The back icon sits left of the text, so the text view itself is the back control. It
        // shares the activity as listener with the two rows.
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
        leftTextView.setOnClickListener(this);

        takeTourLayout = findViewById(R.id.ll_take_tour);
        watchVideoLayout = findViewById(R.id.ll_watch_video);
        takeTourLayout.setOnClickListener(this);
        watchVideoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, so a new tappable view needs both setOnClickListener(this) in
        // onCreate and its own case here. An id with no case is ignored.
        switch (v.getId()) {
            case R.id.toolbar_left_tv:
                onBackPressed();
                break;
            case R.id.ll_take_tour:
                MyApplication.getInstance().startActivityNewTask(context, TakeTourActivity.class, null);
                break;
            case R.id.ll_watch_video:
                MyApplication.getInstance().startActivityNewTask(context, WatchVideoActivity.class, null);
                break;
        }
    }
}
