/*
 * Handles intents routed from region broadcasts. For a user with a profile id, it lets the SDK
 * parse the intent's contents into one of the notification callbacks, sends a "notified" tracking
 * event for the recipe, and releases the wake lock. The poll, coupon and content callbacks store
 * the notification through NotificationsDao, using the Realm instance opened for the current
 * intent. sendNotificationIfNecessary then decides whether to post a system notification and which
 * activity it opens.
 */
package com.jalvezo.appdemo.services;

import android.content.Intent;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.activities.ActivityDetail;
import com.jalvezo.appdemo.activities.ActivityNotifications;
import com.jalvezo.appdemo.db.dao.NotificationsDao;

import io.realm.Realm;

import it.near.sdk.Beacons.Monitoring.RegionBroadcastReceiver;
import it.near.sdk.Beacons.Monitoring.RegionIntentService;
import it.near.sdk.Operation.JalveZoUserProfile;
import it.near.sdk.Reactions.Content.Content;
import it.near.sdk.Reactions.CoreContentsListener;
import it.near.sdk.Reactions.Coupon.Coupon;
import it.near.sdk.Reactions.CustomJSON.CustomJSON;
import it.near.sdk.Reactions.Poll.Poll;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Utils.AppLifecycleMonitor;
import it.near.sdk.Utils.NearNotification;
import it.near.sdk.Utils.ULog;

import org.json.JSONException;

/**
 * Service on {@link RegionBroadcastReceiver}
 */
public class ServiceNearRegion extends RegionIntentService implements CoreContentsListener {
    private static final String TAG = ServiceNearRegion.class.getSimpleName();
    private static final String BUNDLE_KEY_NOTIFICATION_TITLE = "notif_title";
    /**
     * Opened at the start of each onHandleIntent and closed at its end; the callbacks pass it to
     * NotificationsDao, so it must be open while parseCoreContents runs.
     */
    private Realm mRealmInstance;

    @Override
    protected void onHandleIntent(Intent intent) {
        //Initializing a new realm instance for every intent
        mRealmInstance = Realm.getDefaultInstance();

        // Without a profile id nothing is parsed or tracked, but the wake lock taken by the
        // receiver's startWakefulService is still released, as in the other branch.
        if (JalveZoUserProfile.getProfileId(this) == null) {
            RegionBroadcastReceiver.completeWakefulIntent(intent);
        } else {
            //parseCoreContents will check the contents in the intent's extras and
            //dispatch them to the matching notification callback
            parseCoreContents(intent, this);

            String recipeId = intent.getStringExtra("recipe_id");
            try {
                // A failure building the tracking payload is only printed, and the wake lock is
                // still released below.
                Recipe.sendTracking(getApplicationContext(), recipeId, "notified");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RegionBroadcastReceiver.completeWakefulIntent(intent);
        }
        mRealmInstance.close();
    }

    @Override
    public void getPollNotification(Intent intent, Poll notification, String notificationText, String content_plugin, String content_action, String pulse_plugin, String pulse_action, String pulse_bundle) {
        ULog.wtf(TAG, "Received poll notification");
        // The type extra is set on the incoming intent before its extras are copied into the
        // notification's intent, so the opened activity can tell which kind it got.
        intent.putExtra("type", "poll_notification");

        String recipeId = intent.getStringExtra("recipe_id");
        // A null key makes sendNotificationIfNecessary do nothing, so no system notification is
        // posted.
        String key = NotificationsDao.onNotificationReceived(mRealmInstance, notification, recipeId, intent.getStringExtra(BUNDLE_KEY_NOTIFICATION_TITLE), notificationText);
        sendNotificationIfNecessary(key, intent, notificationText);
    }

    private void sendNotificationIfNecessary(String key, Intent intent, String notificationText){
        sendNotificationIfNecessary(key, intent, notificationText, true);
    }

    /**
     * isStatic picks the target: true opens ActivityDetail, false opens ActivityNotifications.
     * Push messages are posted whatever the app state, other intents only when the app is not in
     * the foreground; for example, a region event arriving while the app is open is stored but
     * shows nothing.
     */
    private void sendNotificationIfNecessary(String key, Intent intent, String notificationText, boolean isStatic){
        if (key != null) {
            if (intent.getAction().equals("it.near.sdk.permission.PUSH_MESSAGE") || !AppLifecycleMonitor.isApplicationInForeground()) {
                String notificationTitle = intent.getStringExtra(BUNDLE_KEY_NOTIFICATION_TITLE);
                Intent detailIntent;

                if (isStatic){
                    detailIntent = new Intent(getApplicationContext(), ActivityDetail.class);
                } else{
                    detailIntent = new Intent(getApplicationContext(), ActivityNotifications.class);
                }

                detailIntent.putExtras(intent.getExtras());
                // The opened activity receives every original extra plus the key of the stored
                // notification.
                detailIntent.putExtra("notification_id", key);

                if (notificationTitle == null) {
                    // With no title extra, the app's own label is used as the title.
                    notificationTitle = getApplicationInfo().loadLabel(getPackageManager()).toString();
                }

                // Push messages get the send icon; other intents pass 0 for the icon.
                NearNotification.send(this, intent.getAction().equals("it.near.sdk.permission.PUSH_MESSAGE") ? R.drawable.ic_send_white_24dp : 0, notificationTitle, notificationText, detailIntent, 1);
            }
        }
    }

    @Override
    public void getContentNotification(Intent intent, Content notification, String notificationText, String content_plugin, String content_action, String pulse_plugin, String pulse_action, String pulse_bundle) {
        ULog.wtf(TAG, "Received content notification");
        intent.putExtra("type", "content_notification");

        String recipeId = intent.getStringExtra("recipe_id");
        String key = NotificationsDao.onNotificationReceived(mRealmInstance, notification, recipeId, intent.getStringExtra(BUNDLE_KEY_NOTIFICATION_TITLE), notificationText);
        // Simple content notifications open the list in ActivityNotifications; all others open
        // ActivityDetail.
        sendNotificationIfNecessary(key, intent, notificationText, !notification.isSimpleNotification());
    }

    @Override
    public void getCouponNotification(Intent intent, Coupon notification, String notificationText, String content_plugin, String content_action, String pulse_plugin, String pulse_action, String pulse_bundle) {
        ULog.wtf(TAG, "Received coupon notification");
        intent.putExtra("type", "coupon_notification");

        String recipeId = intent.getStringExtra("recipe_id");
        String key = NotificationsDao.onNotificationReceived(mRealmInstance, notification, recipeId, intent.getStringExtra(BUNDLE_KEY_NOTIFICATION_TITLE), notificationText);
        sendNotificationIfNecessary(key, intent, notificationText);
    }

    @Override
    public void getCustomJSONNotification(Intent intent, CustomJSON notification, String notificationText, String content_plugin, String content_action, String pulse_plugin, String pulse_action, String pulse_bundle) {
        // Custom JSON is only logged: nothing is stored and no notification is posted.
        ULog.wtf(TAG, "Received custom JSON notification");
    }
}
