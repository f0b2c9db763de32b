package it.near.sdk.Beacons.Monitoring;

import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Base of the app's receiver of the SDK's region and push broadcasts: the app's subclass starts its
 * RegionIntentService with startWakefulService, and the service calls completeWakefulIntent.
 */
public abstract class RegionBroadcastReceiver extends WakefulBroadcastReceiver {
}
