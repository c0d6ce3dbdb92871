/*
 * Hosts LogsFragment in the container and answers the FragmentHost calls the fragment may make.
 * getApiResponse asks MyApplication for the stored session on every call instead of keeping a
 * copy, so it returns whatever session the last manage-account request saved. getAccountList
 * returns null and each action callback has an empty body, so calls to them have no effect here.
 */
package com.velvaza.activity;

import android.content.Context;
import android.os.Bundle;

import app.base.DrawerBaseActivity;
import app.core.listener.FragmentHost;
import app.devicepolicy.ActivatedDevice;
import app.devicepolicy.AllowedCountryItem;
import app.devicepolicy.ApiResponse;
import app.devicepolicy.CountryPolicy;
import app.fragment.ActivatedDeviceFragment;
import app.fragment.FaqFragment;
import app.fragment.HelpVideosFragment;
import app.fragment.LogsFragment;
import app.model.DeviceInfo;
import app.model.Marker;
import app.model.Placeholder;
import app.model.ReprovisionInfo;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

import java.util.ArrayList;

/**
 * Drawer "Logs" screen. It only hosts LogsFragment, which lists the current account's access
 * logs; of the FragmentHost members only getApiResponse has something to hand on (the session).
 */
public class LogsActivity extends DrawerBaseActivity implements FragmentHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        // Runs on every onCreate, with no savedInstanceState check, so after the activity is
        // recreated a new LogsFragment replaces whatever the container held.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new LogsFragment()).commit();
    }

    @Override
    public ApiResponse getApiResponse() {
        return MyApplication.getInstance().getSession(context);
    }

    @Override
    public ArrayList<ReprovisionInfo> getAccountList() {
        // Null rather than an empty list, so a caller that iterates the result must test for null
        // first.
        return null;
    }

    @Override
    public void onAccountAction(ActivatedDeviceFragment frag, int action, ActivatedDevice account, int index) {
    }

    @Override
    public void onDeviceAction(HelpVideosFragment frag, int action, Marker device) {
    }

    @Override
    public void onLogAction(FaqFragment frag, int action, Placeholder log) {
    }

    @Override
    public void onFilterAction(LogsFragment frag, int action, DeviceInfo sender) {
    }

    @Override
    public void updateCountryPolicy(Context context, int action, ArrayList<CountryPolicy> items, ArrayList<AllowedCountryItem> allowedCountryPolicies) {
    }
}
