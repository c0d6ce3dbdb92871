/*
 * A broadcast receiver whose onReceive returns without using the context or intent it gets.
 */
package com.velvaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InternetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }


}
