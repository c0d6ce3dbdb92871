package app.core.listener;

import android.content.Context;

import java.util.ArrayList;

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

/**
 * Implemented by the activity that hosts the home tabs: it holds the account's policy data and
 * runs the actions the tabs ask for.
 */
public interface FragmentHost {
    ApiResponse getApiResponse();

    ArrayList<ReprovisionInfo> getAccountList();

    void onAccountAction(ActivatedDeviceFragment frag, int action, ActivatedDevice account, int index);

    void onDeviceAction(HelpVideosFragment frag, int action, Marker device);

    void onLogAction(FaqFragment frag, int action, Placeholder log);

    void onFilterAction(LogsFragment frag, int action, DeviceInfo sender);

    void updateCountryPolicy(Context context, int action, ArrayList<CountryPolicy> items, ArrayList<AllowedCountryItem> allowedCountryPolicies);
}
