package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.DeviceAdapter;
import app.base.DrawerBaseActivity;
import app.core.callback.ClickHandler;
import app.model.Message;
import app.model.ProvisionFlow;
import app.devicepolicy.DeviceDecision;
import app.devicepolicy.MenuItem;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.gov.in.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists temporary Wi-Fi networks. It follows WifiActivity but reads getDeviceDecisions entries as
 * DeviceDecision rows and reuses the activity_wifi layout.
 */
public class WifiDevices extends DrawerBaseActivity {
    TextView addAccountButton;
    RecyclerView recyclerView;

    TextView leftTextView;
    ImageView centerImage;

    public static final String TEMPORARY_TITLE = "MANAGE TEMPORARY WiFi NETWORKS";

    /**
     * Constructs and populates the list of temporary Wi-Fi networks for this device from the active
     * policy session. The resulting entries use this class's own local header-flow list
     * (listProvisionFlow) and are bound to a DeviceAdapter; if no networks are found, a single
     * placeholder row is added instead. A click with action 3 on a network item opens the
     * delete dialog via the parent DrawerBaseActivity.
     */
    private void loadTemporaryNetworks() {
        // Any exception during loading is only logged, leaving the current list in place.
        try {
            wifiPolicy = MyApplication.getInstance().getSession(context);

            // Without a session nothing is bound, and on first launch the list stays empty.
            if (wifiPolicy == null) {
                return;
            }
            ArrayList<ProvisionFlow> listProvisionFlow = new ArrayList<ProvisionFlow>();
            MenuItem menuItem = new MenuItem(TEMPORARY_TITLE, true);
            ProvisionFlow menuFlow = new ProvisionFlow();
            menuFlow.setCurrentStep(4);
            menuFlow.setMenuItem(menuItem);

            // The title row goes in first so it stays at position 0 above the network rows.
            listProvisionFlow.add(menuFlow);

            List<DeviceDecision> wifiList = wifiPolicy.getData().getDeviceDecisions();

            // A null list and an empty list both yield one placeholder row, so at least two rows
            // are always shown.
            if (wifiList != null && wifiList.size() > 0) {
                for (int i = 0; i < wifiList.size(); i++) {
                    ProvisionFlow temp = new ProvisionFlow();
                    // Network rows take their step from ProvisionFlow.stepTwo(), while the title
                    // and placeholder rows use 4 and 3.
                    temp.setCurrentStep(ProvisionFlow.stepTwo());
                    temp.setDeviceDecision(wifiList.get(i));
                    listProvisionFlow.add(temp);
                }
            } else {
                ProvisionFlow temp = new ProvisionFlow();
                temp.setCurrentStep(3);
                temp.setMessage(new Message("No Temporary WiFi Networks Available!"));

                listProvisionFlow.add(temp);
            }

            // Each load builds a new adapter, so the previous rows are replaced rather than added
            // to.
            RecyclerView.Adapter adapter = new DeviceAdapter(activity, listProvisionFlow, new ClickHandler() {
                @Override
                public void onAction(int position, Object object) {
                    // Only a click value of 3 that carries a DeviceDecision opens the delete
                    // dialog. All other clicks are ignored.
                    if (position == 3 && object instanceof DeviceDecision) {
                        DeviceDecision wifiBundle = (DeviceDecision) object;

                        showDeleteDialog(context, position, wifiBundle, 0);
                    }
                }

                @Override
                public void onTextClick(int position, String text) {

                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar(){
        leftTextView = findViewById(R.id.toolbar_left_tv);
        centerImage = findViewById(R.id.toolbar_center_img);

        if (accounts != null && accounts.size() != 0) {
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24, 0,0, 0);
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            leftTextView.setText("");

        } else {
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    /**
     * Configures the temporary-Wi-Fi-network activity: sets up the toolbar, sets the current
     * activity references, binds the add-account button (launching QR registration or the
     * registration form depending on {@link AppConstants#isSyncEnabled}), and loads the
     * temporary WiFi list.
     *
     * @param savedInstanceState the previous saved state, or null on first launch
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the activity_wifi layout, so it uses the same view IDs as WifiActivity.
        setContentView(R.layout.activity_wifi);
        activity = this;
        context = this;

        setupToolbar();

        addAccountButton = findViewById(R.id.tv_addaccount);
        // Must be found before loadTemporaryNetworks, which attaches the layout manager and
        // adapter to it.
        recyclerView = findViewById(R.id.recyclerview);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConstants.isSyncEnabled)
                    MyApplication.getInstance().startActivityNewTask(context, ActivityForm.class, null);
                else
                    MyApplication.getInstance().startActivityNewTask(context, RegisterActivityUsingQR.class, null);
            }
        });

        loadTemporaryNetworks();


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent matched to the newest launch and rebuilds the list from the current
        // session.
        setIntent(intent);
        loadTemporaryNetworks();
    }
}
