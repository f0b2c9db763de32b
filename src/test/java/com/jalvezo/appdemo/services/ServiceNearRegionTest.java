/*
 * Fires recipes two ways, by ranging beacons through the SDK manager and by FCM pushes fed to the
 * SDK's listener service, then checks what ServiceNearRegion stores, posts and tracks. Deliveries
 * to ServiceNearRegion are taken from Robolectric's started-service queue, and runDeliveries runs
 * onHandleIntent on each one as the system would. The checks then read the Realm store, the
 * NotificationManager shadow and the back end's recorded trackings. configLoaded runs before every
 * test and waits until the SDK's beacons and recipes are loaded.
 */
package com.jalvezo.appdemo.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.activities.ActivityNotifications;
import com.jalvezo.appdemo.db.dao.NotificationsDao;
import com.jalvezo.appdemo.db.models.ContentNotificationModel;
import com.jalvezo.appdemo.db.models.CouponNotificationModel;
import com.jalvezo.appdemo.db.models.PollNotificationModel;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import backend.BackEnd;
import io.realm.Realm;
import it.near.sdk.Push.MyFcmListenerService;
import it.near.sdk.Utils.AppLifecycleMonitor;
import it.near.sdk.Utils.IntentConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recipes fired by a beacon within the threshold or by a push reach the app's receiver and
 * ServiceNearRegion, which stores them, notifies when it should and sends "notified" tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNearRegionTest {

    /**
     * The proximity UUID given to every beacon built by ranged.
     */
    private static final String UUID = "3f1a2b4c-5d6e-4f70-8a9b-0c1d2e3f4a5b";
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void configLoaded() throws Exception {
        // Without the loaded beacon list and recipes, ranging and pushes would match nothing.
        Host.waitFor("SDK configuration", () -> app.getJalveZoManager().getBeaconList() != null
                && app.getJalveZoManager().getRecipesManager().getRecipes() != null);
    }

    @Test
    public void beaconWithinThresholdStoresAndNotifiesInBackground() throws Exception {
        String profileId = Host.newProfile(app);
        // A fixed distance curve makes the distance computed from rssi and txPower the same on
        // every run.
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        // b-entrance fires two contents; b-hall, beyond the threshold, fires nothing.
        app.getJalveZoManager().didRangeBeaconsInRegion(Arrays.asList(ranged("1", "1", -50), ranged("1", "2", -80)), null);

        // Compared as sorted sets, so the order the two deliveries arrive in doesn't matter.
        assertEquals(recipes("r-new-arrivals", "r-welcome"), recipesOf(runDeliveries(2)));
        // Lets any late deliveries arrive before the check that there are none.
        Host.settle();
        assertNull(nextDelivery());
        assertEquals(2, Realm.getDefaultInstance().where(ContentNotificationModel.class).count());
        // Both contents are stored, and one notification is posted.
        assertEquals(1, postedNotifications().size());
        // Each stored recipe also gets its "notified" tracking.
        awaitNotified(profileId, "r-welcome", "r-new-arrivals");
    }

    @Test
    public void pushedPollStoredAndNotifiedInForeground() throws Exception {
        String profileId = Host.newProfile(app);
        // A resumed activity puts the app in the foreground for the SDK.
        ActivityController<ActivityNotifications> screen = Robolectric.buildActivity(ActivityNotifications.class).setup();
        assertTrue(AppLifecycleMonitor.isApplicationInForeground());

        push("push-1", "r-survey");
        // runDeliveries removes the intents it returns, so get(0) is this push's delivery.
        Intent delivered = runDeliveries(1).get(0);
        assertEquals("push-1", delivered.getStringExtra(IntentConstants.PUSH_ID));
        // Only the poll is stored, so findFirst is it.
        assertEquals("r-survey", Realm.getDefaultInstance().where(PollNotificationModel.class).findFirst().getRecipeId());
        Notification notification = postedNotifications().get(0);
        // The title is read from the notification's extras.
        assertEquals("Quick question", notification.extras.getString(Notification.EXTRA_TITLE));
        awaitNotified(profileId, "r-survey");
        // Runs the rest of the lifecycle so the activity doesn't outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void couponStoredAndCustomJsonOnlyLogged() throws Exception {
        String profileId = Host.newProfile(app);
        push("push-2", "r-discount");
        push("push-3", "r-config");

        // Both pushes are delivered, whatever their order.
        assertEquals(recipes("r-config", "r-discount"), recipesOf(runDeliveries(2)));
        Realm realm = Realm.getDefaultInstance();
        assertEquals("r-discount", realm.where(CouponNotificationModel.class).findFirst().getRecipeId());
        // Only the coupon was stored. The custom JSON recipe added nothing.
        assertEquals(1, NotificationsDao.getNotificationsCount(realm, false));
        assertEquals(1, postedNotifications().size());
        // The custom JSON recipe is only logged under the service's tag.
        assertTrue(ShadowLog.getLogsForTag("ServiceNearRegion").stream()
                .anyMatch(log -> log.msg.contains("custom JSON")));
        // Both recipes, the custom JSON one too, get a "notified" tracking.
        awaitNotified(profileId, "r-discount", "r-config");
    }

    @Test
    public void withoutProfileOrKnownContentNothingIsStored() throws Exception {
        // No profile was created in this test.
        push("push-4", "r-welcome");
        // The number of trackings before the delivery, used as a baseline.
        int trackings = BackEnd.getTrackings().size();
        runDeliveries(1);
        Host.settle();
        // Without a profile no tracking was sent.
        assertEquals(trackings, BackEnd.getTrackings().size());

        // An intent whose content extra is an empty intent, which matches no known content.
        Intent unknown = new Intent("it.near.sdk.permission.REGION_MESSAGE").putExtra(IntentConstants.CONTENT, new Intent());
        ServiceNearRegion service = Robolectric.buildService(ServiceNearRegion.class, unknown).create().get();
        // parseCoreContents reports that it handled nothing.
        assertFalse(service.parseCoreContents(unknown, service));

        assertEquals(0, NotificationsDao.getNotificationsCount(Realm.getDefaultInstance(), false));
        // Nothing was stored and nothing was posted.
        assertTrue(postedNotifications().isEmpty());
    }

    private static Beacon ranged(String major, String minor, int rssi) {
        // Only rssi changes between calls, so with txPower -59 a stronger rssi such as -50 reads
        // as nearer than -80.
        return new Beacon.Builder().setId1(UUID).setId2(major).setId3(minor).setTxPower(-59).setRssi(rssi).build();
    }

    private void push(String pushId, String recipeId) {
        Map<String, String> data = new HashMap<>();
        data.put("push_id", pushId);
        data.put("recipe_id", recipeId);
        // Builds the SDK's FCM listener service and hands it a message with the push and recipe
        // ids, as FCM would.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("sender", data));
    }

    /**
     * The next intent the region receiver handed to ServiceNearRegion, skipping other services.
     */
    private Intent nextDelivery() {
        Intent started;
        // getNextStartedService removes each intent it returns, so intents for other services are
        // dropped here too.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ServiceNearRegion.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Waits for the given number of deliveries and runs the service on each, as the system would.
     */
    private List<Intent> runDeliveries(int count) throws Exception {
        List<Intent> deliveries = new ArrayList<>();
        // Each poll takes at most one delivery and stops once exactly count have been gathered.
        Host.waitFor(count + " deliveries", () -> {
            Intent next = nextDelivery();
            if (next != null) {
                deliveries.add(next);
            }
            return deliveries.size() == count;
        });
        for (Intent intent : deliveries) {
            // Stored items are keyed by the current time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            // Builds the service with the intent, calls create, then runs onHandleIntent directly
            // on the test thread.
            Robolectric.buildService(ServiceNearRegion.class, intent).create().get().onHandleIntent(intent);
        }
        return deliveries;
    }

    private static Set<String> recipesOf(List<Intent> deliveries) {
        // A TreeSet sorts the ids and folds duplicates into one.
        Set<String> recipeIds = new TreeSet<>();
        for (Intent intent : deliveries) {
            recipeIds.add(intent.getStringExtra(IntentConstants.RECIPE_ID));
        }
        return recipeIds;
    }

    private static Set<String> recipes(String... recipeIds) {
        return new TreeSet<>(Arrays.asList(recipeIds));
    }

    private List<Notification> postedNotifications() {
        // Every notification the shadow NotificationManager has recorded.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void awaitNotified(String profileId, String... recipeIds) throws Exception {
        for (String recipeId : recipeIds) {
            // Waits for each recipe in turn until a matching tracking appears.
            Host.waitFor("notified " + recipeId, () -> {
                for (JsonObject tracking : BackEnd.getTrackings()) {
                    // A null profile_id is checked first because getAsString on a JSON null
                    // throws.
                    if (tracking.get("recipe_id").getAsString().equals(recipeId) && !tracking.get("profile_id").isJsonNull()
                            && tracking.get("profile_id").getAsString().equals(profileId)
                            && tracking.get("event").getAsString().equals("notified")) {
                        return true;
                    }
                }
                return false;
            });
        }
    }
}
