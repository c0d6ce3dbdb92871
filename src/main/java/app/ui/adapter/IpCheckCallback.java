/*
 * Receives the result of the account query started for activated-device deletes. A non-null value
 * other than the three sentinel strings is taken as the device IP. It is stored on the adapter,
 * then confirmDeleteDevice runs. A sentinel shows a connection-failure toast, and null does
 * nothing at all.
 */
package app.ui.adapter;

import app.core.callback.ResultCallback;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

class IpCheckCallback implements ResultCallback {
    final DeleteDeviceClickListener owner;
    IpCheckCallback(DeleteDeviceClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String value) {
        if (value != null) {
            if (!value.equalsIgnoreCase("exception_occured") &&
                    !value.equalsIgnoreCase("no_internet") &&
                    !value.equalsIgnoreCase("starting_alarm")){
                owner.adapter.deviceIp = value;
                owner.confirmDeleteDevice(owner.context, owner.actionType, owner.item);
            } else {
                MyApplication.getInstance().showToast(owner.context, owner.context.getString(R.string.failedtoconnect));
            }
        }
    }
}
