/*
 * Shows a notification's title and body, parsed from a JSON string in the Notification_Details
 * intent extra. The toolbar offers a home button only when accounts exist. onCreate binds the two
 * text views, sets up the toolbar and fills the texts. onNewIntent swaps in the new intent first,
 * so a reused instance shows the newer message.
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

import org.json.JSONObject;

public class ShowMessageActivity extends BaseActivity {

TextView bodyText,titleText;
TextView toolbarLeftText;
ImageView toolbarCenterImage;



/**
 * Parses the extra as a JSON object that needs both title and body keys; for example,
 * {"title":"A","body":"B"} sets titleText to A and bodyText to B. If the extra is missing, or
 * parsing or a key lookup fails, the previous texts stay on screen; a failure only prints its
 * stack trace.
 */
private void showNotificationDetails() {

    if(getIntent().hasExtra("Notification_Details")) {
        try {
            String notificationDetails = getIntent().getStringExtra("Notification_Details");
            JSONObject jsonObject = new JSONObject(notificationDetails);
            String title = jsonObject.getString("title");
            String body = jsonObject.getString("body");

           if (notificationDetails!=null) {
                bodyText.setText(body);
                titleText.setText(title);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

    /**
     * With at least one account, the left text gets a home icon, the label Message and a back
     * action. Otherwise the icon is removed and taps do nothing.
     */
    private void setupToolbar() {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);

        if (accounts!=null && accounts.size()!=0 )
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            toolbarLeftText.setText("Message");
        }
        else
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }


    }


@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showmessage);
    bodyText = findViewById(R.id.tv_showmessage);
    titleText = findViewById(R.id.tv_showmessage_title);

    setupToolbar();
        showNotificationDetails();
}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Update the current Intent
        setIntent(intent);
        // Re-run your layout initialization
        showNotificationDetails();
    }
}
