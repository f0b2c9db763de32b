package com.jalvezo.appdemo.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalvezo.appdemo.services.ServiceNearRegion;

import it.near.sdk.Beacons.Monitoring.RegionBroadcastReceiver;

/**
 * Forwards every region intent to ServiceNearRegion; the service must call completeWakefulIntent
 * on every path to release the wake lock taken here.
 */
public class BroadcastReceiverNearRegion extends RegionBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that ServiceNearRegion will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                ServiceNearRegion.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
