/*
 * Holds a recipe parsed by Morpheus: its notification map, the pulse that triggers it, and the
 * reaction plugin, action and bundle that answer it. PushManager matches reaction_plugin_id
 * against each reaction's plugin name, and BundleReaction fetches by the id of reaction_bundle
 * when a recipe is pushed. sendTracking is static; it posts a trackings resource under the
 * recipe's trackings path for the stored profile, and its outcome is only logged.
 */
package it.near.sdk.Recipes.Models;

import android.content.Context;

import it.near.sdk.Communication.Constants;
import it.near.sdk.Communication.NearClient;
import it.near.sdk.MorpheusNear.Resource;
import it.near.sdk.Operation.JalveZoUserProfile;
import it.near.sdk.Utils.ULog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import ralrotra.it.common.utils.CallbackListener;

/**
 * A recipe: when its pulse (a plugin, an action and a bundle, e.g. a beacon coming near) happens,
 * its reaction plugin delivers the reaction bundle with the recipe's notification.
 */
public class Recipe extends Resource {

    private static final String TAG = "Recipe";

    /**
     * Holds "title" and "body".
     */
    private HashMap<String, Object> notification;
    private String pulse_plugin_id;
    private PulseAction pulse_action;
    private Resource pulse_bundle;
    private String reaction_plugin_id;
    private Resource reaction_action;
    private Resource reaction_bundle;

    public String getNotificationTitle() {
        // A missing map or key gives null, while a value under "title" that is not a string makes
        // the cast throw ClassCastException.
        return notification != null ? (String) notification.get("title") : null;
    }

    public String getNotificationBody() {
        return notification != null ? (String) notification.get("body") : null;
    }

    public String getPulse_plugin_id() {
        return pulse_plugin_id;
    }

    public PulseAction getPulse_action() {
        return pulse_action;
    }

    public Resource getPulse_bundle() {
        return pulse_bundle;
    }

    public String getReaction_plugin_id() {
        return reaction_plugin_id;
    }

    public Resource getReaction_action() {
        return reaction_action;
    }

    public Resource getReaction_bundle() {
        return reaction_bundle;
    }

    /**
     * Sends the event (e.g. "notified", "engaged") of the recipe for the current profile.
     */
    public static void sendTracking(Context context, final String recipeId, final String event) throws JSONException {
        JSONObject attributes = new JSONObject();
        // When no profile has been created the id is null, and JSONObject.put with a null value
        // removes the key, so the tracking is sent without profile_id.
        attributes.put("profile_id", JalveZoUserProfile.getProfileId(context));
        attributes.put("event", event);
        // The target is RECIPES_PATH, then the recipe id, then TRACKINGS_PATH. A JSONException
        // from building the body reaches the caller, while a failed request is only logged.
        new NearClient(context).postResource(Constants.API.RECIPES_PATH + "/" + recipeId + "/" + Constants.API.TRACKINGS_PATH,
                NearClient.document("trackings", attributes), new CallbackListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ULog.d(TAG, "Tracking sent: " + event + " " + recipeId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ULog.e(TAG, "Tracking not sent: " + e.getMessage());
                    }
                });
    }
}
