/*
 * Keeps the back end profile id in a private SharedPreferences file and uses it to post key/value
 * data points for that profile. createNewProfile posts an empty "profiles" document, takes the id
 * of the returned resource with the shared Morpheus parser, stores it under one key and reports
 * it. getProfileId reads that key back and gives null until a profile has been created, or after
 * resetProfileId. setUserData wraps a single pair and goes through setBatchUserData, which needs a
 * stored id and posts all pairs in one request. Every outcome, including a JSONException raised
 * before any request, reaches the caller's listener or notifier.
 */
package it.near.sdk.Operation;

import android.content.Context;
import android.content.SharedPreferences;

import it.near.sdk.Communication.Constants;
import it.near.sdk.Communication.NearClient;
import it.near.sdk.GlobalState;
import it.near.sdk.MorpheusNear.Resource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import ralrotra.it.common.utils.CallbackListener;

/**
 * The user's profile on the back end: its id is kept in the SDK's preferences, and user data is
 * stored on it as key/value data points.
 */
public class JalveZoUserProfile {

    /**
     * Name of the preferences file every method here reads and writes; changing it loses access to
     * an id already stored.
     */
    private static final String PREFS_NAME = "it.near.sdk.profile";
    private static final String PROFILE_ID_KEY = "profile_id";
    private static final String NO_PROFILE_ERROR = "No profile id";

    /**
     * Creates a new profile and keeps its id in place of any previous one.
     */
    public static void createNewProfile(final Context context, final ProfileCreationListener listener) {
        JSONObject document;
        try {
            // The request body is built before any network call, so a JSONException here is
            // reported to the listener and nothing is sent.
            document = NearClient.document("profiles", new JSONObject());
        } catch (JSONException e) {
            listener.onProfileCreationError(e.getMessage());
            return;
        }
        new NearClient(context).postResource(Constants.API.PROFILES_PATH, document, new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                String profileId;
                try {
                    profileId = GlobalState.getInstance(context).getMorpheus().parseOne(result, Resource.class).getId();
                } catch (JSONException e) {
                    listener.onProfileCreationError(e.getMessage());
                    return;
                }
                // The new id replaces any earlier one, and apply updates the in-memory preferences
                // at once, so getProfileId returns it right after this line even before the disk
                // write ends.
                getPreferences(context).edit().putString(PROFILE_ID_KEY, profileId).apply();
                // isNewProfile is passed as true on every success path here.
                listener.onProfileCreated(true, profileId);
            }

            @Override
            public void onError(Throwable e) {
                listener.onProfileCreationError(e.getMessage());
            }
        });
    }

    public static String getProfileId(Context context) {
        return getPreferences(context).getString(PROFILE_ID_KEY, null);
    }

    public static void resetProfileId(Context context) {
        getPreferences(context).edit().remove(PROFILE_ID_KEY).apply();
    }

    public static void setUserData(Context context, String key, String value, UserDataNotifier notifier) {
        // singletonMap accepts a null value, which setBatchUserData then sends as JSON null.
        setBatchUserData(context, Collections.singletonMap(key, value), notifier);
    }

    public static void setBatchUserData(Context context, Map<String, String> values, final UserDataNotifier notifier) {
        String profileId = getProfileId(context);
        // Without a stored id nothing is sent; for example, after resetProfileId the notifier gets
        // "No profile id" at once.
        if (profileId == null) {
            notifier.onDataNotSetError(NO_PROFILE_ERROR);
            return;
        }
        JSONObject document = new JSONObject();
        try {
            JSONArray dataPoints = new JSONArray();
            // Each pair becomes one data_points resource, and only the "data" object of its
            // wrapped document is kept, so the body is {"data": [...]} with one element per pair;
            // an empty map posts an empty array.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                JSONObject attributes = new JSONObject();
                attributes.put("key", entry.getKey());
                // A null value clears the key, so it is sent as JSON null.
                attributes.put("value", entry.getValue() != null ? entry.getValue() : JSONObject.NULL);
                dataPoints.put(NearClient.document("data_points", attributes).getJSONObject("data"));
            }
            document.put("data", dataPoints);
        } catch (JSONException e) {
            notifier.onDataNotSetError(e.getMessage());
            return;
        }
        // The target is PROFILES_PATH, then the stored id, then DATA_POINTS_PATH, joined by
        // slashes.
        new NearClient(context).postResource(Constants.API.PROFILES_PATH + "/" + profileId + "/" + Constants.API.DATA_POINTS_PATH,
                document, new CallbackListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The response body is ignored; success only means the request was
                        // accepted.
                        notifier.onDataCreated();
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifier.onDataNotSetError(e.getMessage());
                    }
                });
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
