/*
 * Handles the server's reply to a delete sent by DeleteDeviceClickListener. A reply rejected by
 * validateServerResponse stops here. Any other reply is toasted, and only the success string
 * triggers cleanup: deleting this device's own activation also removes the current stored
 * credential and clears the session. After a success, the remaining credentials decide where the
 * user goes.
 */
package app.ui.adapter;

import android.content.Intent;
import android.widget.Toast;

import app.database.AuthPushDbHelper;
import app.devicepolicy.ActivatedDevice;
import app.devicepolicy.DeviceDecision;
import app.devicepolicy.WifiDevice;
import app.core.callback.ResultCallback;
import app.model.AppSettings;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.SplashActivity;
import com.velvaza.app.MyApplication;
import com.gov.in.R;

import java.util.ArrayList;

class DeleteResponseCallback implements ResultCallback {
    final DeleteDeviceClickListener owner;
    DeleteResponseCallback(DeleteDeviceClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String value) {
        if (!MyApplication.getInstance().validateServerResponse(owner.context, value)) { return; }
        Toast.makeText(owner.context, "" + value, Toast.LENGTH_SHORT).show();
        // The reply must equal the app's success string, ignoring case. Any other validated reply
        // is only shown as a toast, and the adapter is refreshed.
        if (value.equalsIgnoreCase(owner.context.getString(R.string.success))) {
            if (owner.actionType == 1) {
                if (((ActivatedDevice) owner.item).getDeviceId().equalsIgnoreCase(MyApplication.getInstance().getDeviceId(owner.context))) {
                    // The current account's credential is removed before the session is set to
                    // null on the next line.
                    new AuthPushDbHelper(owner.context).deleteCredential(MyApplication.getInstance().getCurrentAccount(owner.context));
                    MyApplication.getInstance().setSession(owner.context, null);
                }
            } else if (owner.actionType == 3) {
                DeviceDecision deviceDecision = (DeviceDecision) owner.item;
            } else if (owner.actionType == 2) {
                WifiDevice wifiDevice = (WifiDevice) owner.item;
            }
            // Credentials are reloaded after any removal. An empty or null list means the last
            // account is gone, so the app restarts at the splash screen in a cleared task.
            // Otherwise it goes home if this device was deleted, or back to the policy screen.
            ArrayList<AppSettings> appSettingsArrayList = new AuthPushDbHelper(owner.context).getAllCredentials();
            if (appSettingsArrayList != null && appSettingsArrayList.size() > 0) {
                if (owner.actionType == 1 && ((ActivatedDevice) owner.item).getDeviceId().equalsIgnoreCase(MyApplication.getInstance().getDeviceId(owner.context))) {
                    MyApplication.getInstance().startActivityNewTask(owner.context, HomeActivity.class, null);
                } else {
                    MyApplication.getInstance().startActivityNewTask(owner.context, ManagePolicyActivity.class, null);
                }
            } else
                MyApplication.getInstance().startActivityWithFlags(owner.context, SplashActivity.class, null,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Runs for every reply that passed validation, successful or not.
        owner.adapter.notifyDataSetChanged();
    }
}
