/*
 * Shows a screen with two tappable rows that each open WebActivity in a new task, passing an
 * integer key in a Bundle that picks which page WebActivity loads. onCreate inflates the layout,
 * then configures the toolbar, looks up the two rows, attaches this activity as their click
 * listener, and finally runs video setup. onNewIntent stores the new intent and reruns video
 * setup. Whether the toolbar shows a back arrow depends on the inherited items list being
 * non-empty.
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

/**
 * Activity to watch videos in the app
 */
public class WatchVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views shown in layout
     */
    private TextView titleView;
    /**
     * Both rows are assigned in findLayouts and must be set before setLayoutClickListeners runs,
     * or the listener calls fail on null.
     */
    LinearLayout webLoginLayout, imapLayout;
    ImageView toolbarCenterImage;
    TextView toolbarLeftText;

    private void setupVideo() {
    }

    /**
     * Set up various listeners for click events on layouts
     */
    private void setLayoutClickListeners() {
        // Registering this activity routes both taps to onClick, which tells the rows apart by
        // view id.
        webLoginLayout.setOnClickListener(this);
        imapLayout.setOnClickListener(this);
    }

    private void setupToolbar()
    {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);
        // With a non-empty items list the left toolbar text gets a back arrow that calls
        // onBackPressed; otherwise the icon is removed and a no-op listener replaces any earlier
        // one, so taps do nothing.
        if(items!=null && items.size()!=0)
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        else
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Find and setup the views from the layout
     */
    public void findLayouts() {
        webLoginLayout = findViewById(R.id.ll_weblogin);
        imapLayout = findViewById(R.id.ll_imap);
    }

    /**
     * Implements onClickListener() method of onClickListener
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_weblogin:
                // Key 0 selects the web-login animation in WebActivity.loadContent and key 1 the
                // mail-launch one; both start through the application helper as a new task from
                // this.context.
                Bundle bundle0 = new Bundle();
                bundle0.putInt("key", 0);
                MyApplication.getInstance().startActivityNewTask(this.context, WebActivity.class, bundle0);
                break;
            case R.id.ll_imap:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("key", 1);
                MyApplication.getInstance().startActivityNewTask(this.context, WebActivity.class, bundle1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, since every later findViewById call searches this
        // layout.
        setContentView(R.layout.activity_watch_video);
        setupToolbar();
        findLayouts();
        setLayoutClickListeners();
        setupVideo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent rather than the one that
        // created the activity.
        setIntent(intent);
        setupVideo();
    }
}
