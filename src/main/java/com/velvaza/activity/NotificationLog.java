/*
 * Lists the current account's notification log entries from the last seven days, read from the
 * local store, and marks notifications read on each load. The list loads on every resume and again
 * whenever a "newmsg" broadcast arrives while the screen is in front. An empty result or any
 * failure shows the no-message text in place of the list.
 */
package com.velvaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AuthPushDbHelper;
import app.model.DeviceInfo;
import app.ui.adapter.NotificationAdapter;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationLog extends AppCompatActivity {
private NotificationAdapter adapter;
private RecyclerView notificationList;
private ArrayList<DeviceInfo> notifications;
    TextView toolbarLeftText ;
ImageView toolbarCenterImage;
private TextView noMessageText;
AuthPushDbHelper localStore;
    /**
     * Reloads the list on each "newmsg" broadcast received.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_log);
        notifications = new ArrayList<>();
        notificationList = findViewById(R.id.notif_log);
        noMessageText=findViewById(R.id.no_msg) ;
        setupToolbar();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(refreshReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is tied to onResume and onPause, so broadcasts only reload the list while
        // the screen is shown; the list is loaded here, at first show and after each return.
        registerReceiver(refreshReceiver, new IntentFilter("newmsg"));
        loadNotifications();

    }
    private void loadNotifications(){
        try {

            localStore = AuthPushDbHelper.getInstance(getApplicationContext());

            Date date= new Date ();
            SimpleDateFormat DSTART = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            DSTART.format(date);
            // logs from the last seven days
            Calendar c = Calendar.getInstance();
            // min is the epoch time in milliseconds seven days before now. It goes to the store as
            // a decimal string, together with the "notification" type and the current account's
            // user name.
            c.add(Calendar.DATE, -7);
             date = c.getTime();
             long min = date.getTime();
            String username= MyApplication.getInstance().getCurrentAccount(getApplicationContext()).getUsrName();
            notifications = localStore.getLogs("",""+min,"notification",username);
            // Notifications are marked read on every load, even when no rows come back.
            localStore.markNotificationsRead();

            if(notifications != null && notifications.size() > 0){
                // A new adapter is built on each load, so a reload replaces the shown list.
                adapter = new NotificationAdapter(getApplicationContext(), notifications);
                notificationList.setLayoutManager(new LinearLayoutManager(this));
                notificationList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                notificationList.setVisibility(View.VISIBLE);
                noMessageText.setVisibility(View.GONE);
            }else{
                notificationList.setVisibility(View.GONE);


                noMessageText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception during loading falls back to the empty view.
            notificationList.setVisibility(View.GONE);
            noMessageText.setVisibility(View.VISIBLE);
        }


    }
    private void setupToolbar() {
        toolbarLeftText= findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage= findViewById(R.id.toolbar_center_img);

        {
            // The left toolbar item shows a home icon with no text and acts as back.
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24,0,0,0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            toolbarLeftText.setText("");
        }
    }
}
