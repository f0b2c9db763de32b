/*
 * Starts the SDK: it stores the token in GlobalState, builds the reactions and the recipes and
 * push managers, sets up AltBeacon with an iBeacon parser and binds to its service, then loads the
 * configuration. Ranging needs both the service connection and the downloaded beacon list, and
 * these can complete in either order. For that reason onBeaconServiceConnect and the beacon
 * download both call startRanging, which returns early until both are there.
 * didRangeBeaconsInRegion keeps mBeaconsWithin so that gotPulse fires only when a beacon enters
 * the threshold. The NearNotifier callbacks send the reaction data as broadcasts restricted to the
 * app's own package.
 */
package it.near.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Parcelable;
import android.os.RemoteException;

import it.near.sdk.Beacons.BeaconForest.Beacon;
import it.near.sdk.Communication.Constants;
import it.near.sdk.Communication.NearClient;
import it.near.sdk.Operation.JalveZoUserProfile;
import it.near.sdk.Reactions.Content.ContentReaction;
import it.near.sdk.Reactions.Coupon.Coupon;
import it.near.sdk.Reactions.Coupon.CouponListener;
import it.near.sdk.Reactions.Coupon.CouponReaction;
import it.near.sdk.Reactions.CustomJSON.CustomJSONReaction;
import it.near.sdk.Reactions.Poll.PollEvent;
import it.near.sdk.Reactions.Poll.PollReaction;
import it.near.sdk.Reactions.Reaction;
import it.near.sdk.Reactions.SimpleNotification.SimpleNotificationReaction;
import it.near.sdk.Push.PushManager;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;
import it.near.sdk.Recipes.RecipeRefreshListener;
import it.near.sdk.Recipes.RecipesManager;
import it.near.sdk.Utils.IntentConstants;
import it.near.sdk.Utils.ULog;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralrotra.it.common.utils.CallbackListener;

/**
 * The SDK's entry point. It keeps the app token for the back-end requests, loads the recipes and
 * the beacons, ranges the beacons and, when one comes within the threshold, fires the recipes
 * whose pulse it is. The reactions' contents are broadcast to the app's receiver.
 */
public class JalveZoManager implements BeaconConsumer, RangeNotifier, NearNotifier {

    private static final String TAG = "JalveZoManager";
    /**
     * buildReactionIntent uses this action for region reactions and PUSH_MESSAGE_ACTION for push
     * reactions.
     */
    private static final String REGION_MESSAGE_ACTION = "it.near.sdk.permission.REGION_MESSAGE";
    private static final String PUSH_MESSAGE_ACTION = "it.near.sdk.permission.PUSH_MESSAGE";
    /**
     * The pulse of a configured beacon coming within the threshold; its bundle is the beacon's id.
     */
    public static final String BEACON_PULSE_PLUGIN = "beacon-forest";
    /**
     * Passed to RecipesManager.gotPulse along with BEACON_PULSE_PLUGIN and the beacon id when a
     * beacon enters the threshold.
     */
    public static final String BEACON_PULSE_ACTION = "enter_region";
    /**
     * The configured beacons are iBeacons (uuid, major, minor).
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    private final Application mApplication;
    private final BeaconManager mBeaconManager;
    /**
     * Stays 0 until setThreshold is called. With 0, the test distance >= 0 && distance <= 0 counts
     * only a beacon at exactly 0 m as within.
     */
    private float mThreshold;
    /**
     * Replaced only by a download that maps successfully, so a failed refresh keeps the previous
     * list.
     */
    private List<Beacon> mBeaconList;
    /**
     * Set only by onBeaconServiceConnect and never cleared here; together with a non-null
     * mBeaconList it gates startRanging.
     */
    private boolean mBeaconServiceConnected = false;
    /**
     * Ids of the beacons last ranged within the threshold.
     */
    private final Set<String> mBeaconsWithin = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The token is set before any NearClient request, because NearClient builds its bearer header
     * from GlobalState. The recipes manager is stored before refreshConfigs, which reads it back
     * through getRecipesManager.
     */
    public JalveZoManager(Application application, String appToken) {
        mApplication = application;

        GlobalState globalState = GlobalState.getInstance(application);
        globalState.setAppToken(appToken);
        List<Reaction> reactions = new ArrayList<>();
        // Each reaction receives this manager, which implements NearNotifier.
        reactions.add(new ContentReaction(application, this));
        reactions.add(new SimpleNotificationReaction(application, this));
        reactions.add(new PollReaction(application, this));
        reactions.add(new CouponReaction(application, this));
        reactions.add(new CustomJSONReaction(application, this));
        globalState.setReactions(reactions);
        globalState.setRecipesManager(new RecipesManager(application));
        globalState.setPushManager(new PushManager(application));

        mBeaconManager = BeaconManager.getInstanceForApplication(application);
        // With this layout AltBeacon decodes iBeacon frames into id1 (uuid), id2 (major) and id3
        // (minor), which didRangeBeaconsInRegion compares with the configured beacons.
        mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        mBeaconManager.addRangeNotifier(this);
        // The binding completes asynchronously and is reported through onBeaconServiceConnect.
        mBeaconManager.bind(this);

        // With a null listener, nobody hears the outcome of the recipes load at startup.
        refreshConfigs(null);
    }

    /**
     * A beacon ranged at this distance (in meters) or nearer is within the threshold.
     */
    public void setThreshold(float threshold) {
        mThreshold = threshold;
    }

    public RecipesManager getRecipesManager() {
        return GlobalState.getInstance(mApplication).getRecipesManager();
    }

    /**
     * The configured beacons, null until loaded.
     */
    public List<Beacon> getBeaconList() {
        return mBeaconList;
    }

    /**
     * Reloads the recipes, whose outcome the listener hears, and the beacons.
     */
    public void refreshConfigs(RecipeRefreshListener listener) {
        // The recipes and the beacons load independently, so a failure of one does not stop the
        // other.
        getRecipesManager().refreshConfig(listener);
        new NearClient(mApplication).getResource(Constants.API.PLUGINS.BEACON_FOREST_BEACONS, null, new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // On a JSONException the old list, and any ranging already started from it,
                    // stay as they were.
                    mBeaconList = GlobalState.getInstance(mApplication).getMorpheus().parseList(result, Beacon.class);
                } catch (JSONException e) {
                    ULog.e(TAG, "Beacons not mapped: " + e.getMessage());
                    return;
                }
                // Ranging starts here only if the service is already connected; otherwise
                // onBeaconServiceConnect starts it later.
                startRanging();
            }

            @Override
            public void onError(Throwable e) {
                ULog.e(TAG, "Beacons not loaded: " + e.getMessage());
            }
        });
    }

    /**
     * Downloads the coupons handed out to the current profile.
     */
    public void getCoupons(final CouponListener listener) {
        String profileId = JalveZoUserProfile.getProfileId(mApplication);
        // Without a profile id no request is sent, and the listener hears the error at once on the
        // calling thread.
        if (profileId == null) {
            listener.onCouponDownloadError("No profile id");
            return;
        }
        HashMap<String, List<String>> query = new HashMap<>();
        // Sent in the query string as profile_id=<id>.
        query.put("profile_id", Collections.singletonList(profileId));
        new NearClient(mApplication).getResource(Constants.API.PLUGINS.COUPON_BLASTER_LIST, query, new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                List<Coupon> coupons;
                try {
                    coupons = GlobalState.getInstance(mApplication).getMorpheus().parseList(result, Coupon.class);
                } catch (JSONException e) {
                    // A document that fails to map reaches the listener the same way as a network
                    // failure.
                    listener.onCouponDownloadError(e.getMessage());
                    return;
                }
                listener.onCouponsDownloaded(coupons);
            }

            @Override
            public void onError(Throwable e) {
                listener.onCouponDownloadError(e.getMessage());
            }
        });
    }

    /**
     * Sends the answer to a poll, for the current profile.
     */
    public void sendEvent(final PollEvent event) {
        JSONObject document;
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("answer", event.getAnswer());
            // Android's JSONObject.put removes the key when the value is null, so an answer built
            // without a profile id carries no profile_id attribute.
            attributes.put("profile_id", JalveZoUserProfile.getProfileId(mApplication));
            attributes.put("recipe_id", event.getRecipeId());
            // Produces {"data":{"type":"answers","attributes":{answer, profile_id, recipe_id}}}.
            document = NearClient.document("answers", attributes);
        } catch (JSONException e) {
            ULog.e(TAG, "Answer not built: " + e.getMessage());
            return;
        }
        // The path is POLL_NOTIFICATION_LIST, then the poll id, then POLL_ANSWERS, joined by
        // slashes.
        new NearClient(mApplication).postResource(Constants.API.PLUGINS.POLL_NOTIFICATION_LIST + "/" + event.getPollId() + "/" + Constants.API.PLUGINS.POLL_ANSWERS,
                document, new CallbackListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The outcome is only logged; the caller of sendEvent never hears it.
                        ULog.d(TAG, "Answer sent for poll " + event.getPollId());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ULog.e(TAG, "Answer not sent: " + e.getMessage());
                    }
                });
    }

    /**
     * Ranges each configured beacon in a region of its own, named by its id, once the beacon
     * service is connected and the beacons are loaded.
     */
    private void startRanging() {
        if (!mBeaconServiceConnected || mBeaconList == null) {
            return;
        }
        for (Beacon beacon : mBeaconList) {
            try {
                // The region's unique id is the configured beacon's id, which
                // didRangeBeaconsInRegion reads back through region.getUniqueId() to know which
                // beacon the callback is for.
                mBeaconManager.startRangingBeaconsInRegion(new Region(beacon.getId(), Identifier.parse(beacon.getUuid()),
                        Identifier.fromInt(beacon.getMajor()), Identifier.fromInt(beacon.getMinor())));
            } catch (RemoteException | NullPointerException e) {
                // A connection without a binder has no service to range.
                ULog.e(TAG, "Ranging not started: " + e);
            }
        }
    }

    /**
     * Called with the beacons ranged in a region. A configured beacon ranged within the threshold
     * fires its recipes when it was not within at the previous ranging; one ranged beyond, or
     * missing from its own region's ranging, is no longer within. A distance of -1 (none could be
     * computed) is not within.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> rangedBeacons, Region region) {
        // Without the list there are no configured beacons to match against.
        if (mBeaconList == null) {
            return;
        }
        // Holds only the ids found within the threshold in this callback; mBeaconsWithin carries
        // the state across callbacks.
        Set<String> within = new HashSet<>();
        for (org.altbeacon.beacon.Beacon ranged : rangedBeacons) {
            for (Beacon beacon : mBeaconList) {
                // The uuid is compared ignoring case, and major and minor are compared as ints.
                if (ranged.getId1().toString().equalsIgnoreCase(beacon.getUuid())
                        && ranged.getId2().toInt() == beacon.getMajor()
                        && ranged.getId3().toInt() == beacon.getMinor()) {
                    double distance = ranged.getDistance();
                    // With a threshold of 2.0, a distance of 1.5 is within, while 3.0 and the -1
                    // reported when no distance could be computed both take the else branch.
                    if (distance >= 0 && distance <= mThreshold) {
                        within.add(beacon.getId());
                    } else {
                        // Dropping the id means the beacon fires its recipes again the next time
                        // it is ranged within.
                        mBeaconsWithin.remove(beacon.getId());
                    }
                }
            }
        }
        // Example: a callback for region "b1" with an empty collection, or with b1 beyond the
        // threshold, removes "b1" even though the loop above matched nothing.
        if (region != null && !within.contains(region.getUniqueId())) {
            mBeaconsWithin.remove(region.getUniqueId());
        }
        for (String beaconId : within) {
            // Set.add returns true only for an id not already present. Rangings at 1 m, 1 m, 5 m
            // and 1 m with a threshold of 2 therefore fire gotPulse on the first and the fourth
            // only.
            if (mBeaconsWithin.add(beaconId)) {
                ULog.d(TAG, "Beacon within the threshold: " + beaconId);
                getRecipesManager().gotPulse(BEACON_PULSE_PLUGIN, BEACON_PULSE_ACTION, beaconId);
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // The flag is set before startRanging, which checks it.
        mBeaconServiceConnected = true;
        startRanging();
    }

    /**
     * These BeaconConsumer methods delegate to the Application, so AltBeacon binds its service
     * with the application context.
     */
    @Override
    public Context getApplicationContext() {
        return mApplication;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        mApplication.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return mApplication.bindService(intent, serviceConnection, flags);
    }

    @Override
    public void deliverBackgroundReaction(Parcelable data, Recipe recipe) {
        // RegionIntentService.parseCoreContents reads these extras back in the app's service.
        mApplication.sendBroadcast(buildReactionIntent(REGION_MESSAGE_ACTION, data, recipe));
    }

    @Override
    public void deliverBackgroundPushReaction(Parcelable data, Recipe recipe, String pushId) {
        Intent intent = buildReactionIntent(PUSH_MESSAGE_ACTION, data, recipe);
        // Only push reactions carry a push id.
        intent.putExtra(IntentConstants.PUSH_ID, pushId);
        mApplication.sendBroadcast(intent);
    }

    /**
     * The broadcast for the app's own receiver, carrying the content and the recipe's details.
     */
    private Intent buildReactionIntent(String action, Parcelable data, Recipe recipe) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to components of this app's own package.
        intent.setPackage(mApplication.getPackageName());
        intent.putExtra(IntentConstants.NOTIF_TITLE, recipe.getNotificationTitle());
        intent.putExtra(IntentConstants.NOTIF_BODY, recipe.getNotificationBody());
        intent.putExtra(IntentConstants.REACTION_PLUGIN, recipe.getReaction_plugin_id());
        // The reaction action, pulse action and pulse bundle are related objects of the recipe;
        // only their ids are put in the intent.
        intent.putExtra(IntentConstants.REACTION_ACTION, recipe.getReaction_action().getId());
        intent.putExtra(IntentConstants.PULSE_PLUGIN, recipe.getPulse_plugin_id());
        intent.putExtra(IntentConstants.PULSE_ACTION, recipe.getPulse_action().getId());
        intent.putExtra(IntentConstants.PULSE_BUNDLE, recipe.getPulse_bundle().getId());
        intent.putExtra(IntentConstants.RECIPE_ID, recipe.getId());
        // RegionIntentService sets the SDK's class loader before it reads this Parcelable back.
        intent.putExtra(IntentConstants.CONTENT, data);
        return intent;
    }
}
