package com.velvaza.services;

import android.app.IntentService;
import android.content.Intent;

import com.velvaza.utils.IpUpdater;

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
        IpUpdater ipUpdater=new IpUpdater(getApplicationContext());
        ipUpdater.checkIpChange();
    }
}
