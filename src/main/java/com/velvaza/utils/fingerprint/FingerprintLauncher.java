/*
 * Chooses how the host activity verifies the user. When the PIN preference is on and
 * SettingActivity.awaitingAuth is false, it starts the PIN screen for a result. Otherwise it runs
 * a fingerprint check through a lazily created FingerprintAuthHelper, which getFingerprintHelper
 * and show share.
 */
package com.velvaza.utils.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvaza.activity.SetPin;
import com.velvaza.activity.SettingActivity;
import com.velvaza.app.MyApplication;

public class FingerprintLauncher {
    Context context;
    FingerprintAuthHelper helper;

    public FingerprintLauncher(final Context context) {
        this.context = context;
    }

    public FingerprintAuthHelper getFingerprintHelper() {
        if (helper == null)
            helper = new FingerprintAuthHelper(context);
        return helper;
    }

    public void show() {
        // On this branch context must be an Activity, because it is cast in order to start SetPin
        // for a result.
        if (MyApplication.getInstance().getBoolPref(SetPin.setPinExtra, context) && !SettingActivity.awaitingAuth) {
            Intent intent = new Intent(context, SetPin.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(SetPin.setPinExtra, false);
            ((Activity) context).startActivityForResult(intent, SetPin.REQUEST_CODE_PIN_VERIFY);
        } else {
            if (helper == null)
                helper = new FingerprintAuthHelper(context);
            helper.authenticate();
        }
    }

}
