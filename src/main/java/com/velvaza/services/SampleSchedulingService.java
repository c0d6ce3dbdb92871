package com.velvaza.services;

import android.app.IntentService;
import android.content.Intent;

import com.velvaza.receivers.SampleAlarmReceiver;
import com.velvaza.utils.IpAddressUpdater;

/**
 * IntentService queues start requests and handles them one at a time, then stops itself once the
 * queue is empty.
 */
public class SampleSchedulingService extends IntentService {

    public SampleSchedulingService()
    {
        super("SchedulingService");
    }

    /**
     * Runs on the worker thread and checks whether the IP has changed.
     *
     * @param intent the scheduled request
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        IpAddressUpdater ipUpdater=new IpAddressUpdater(getApplicationContext());
        ipUpdater.checkForIpChange(null);
        SampleAlarmReceiver.completeWakefulIntent(intent);
    }
}
