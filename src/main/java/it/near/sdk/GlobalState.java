/*
 * Holds the SDK's shared parts as one process-wide singleton that getInstance creates on its first
 * call. The constructor registers each JSON:API type name with the Morpheus mapper, so the later
 * parseList and parseOne calls can map documents of those types. The token, managers and reactions
 * are plain holders. Each stays null until its setter is called.
 */
package it.near.sdk;

import android.content.Context;

import it.near.sdk.Beacons.BeaconForest.Beacon;
import it.near.sdk.MorpheusNear.Morpheus;
import it.near.sdk.MorpheusNear.Resource;
import it.near.sdk.Push.PushManager;
import it.near.sdk.Reactions.Content.Content;
import it.near.sdk.Reactions.Content.ImageSet;
import it.near.sdk.Reactions.Coupon.Coupon;
import it.near.sdk.Reactions.CustomJSON.CustomJSON;
import it.near.sdk.Reactions.Poll.Poll;
import it.near.sdk.Reactions.Reaction;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.RecipesManager;

import java.util.List;

/**
 * The one holder of the SDK's parts for the process: the app token, the JSON:API mapper, the
 * recipes and push managers and the reactions. JalveZoManager fills it.
 */
public class GlobalState {

    /**
     * Created on the first getInstance call and kept afterwards; the synchronized getInstance
     * stops two threads from each creating one.
     */
    private static GlobalState sInstance;

    private final Morpheus mMorpheus;
    private String mAppToken;
    private RecipesManager mRecipesManager;
    private PushManager mPushManager;
    private List<Reaction> mReactions;

    /**
     * A type name left out here makes Morpheus throw a JSONException for any document holding it.
     * Both "contents" and "notifications" map to Content, and "profiles" maps to the base Resource
     * class.
     */
    private GlobalState() {
        mMorpheus = new Morpheus();
        mMorpheus.registerType("recipes", Recipe.class);
        mMorpheus.registerType("beacons", Beacon.class);
        mMorpheus.registerType("profiles", Resource.class);
        mMorpheus.registerType("contents", Content.class);
        mMorpheus.registerType("notifications", Content.class);
        mMorpheus.registerType("images", ImageSet.class);
        mMorpheus.registerType("polls", Poll.class);
        mMorpheus.registerType("coupons", Coupon.class);
        mMorpheus.registerType("json_contents", CustomJSON.class);
    }

    /**
     * One instance for the process; JalveZoManager fills it.
     */
    public static synchronized GlobalState getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GlobalState();
        }
        return sInstance;
    }

    public Morpheus getMorpheus() {
        return mMorpheus;
    }

    public String getAppToken() {
        return mAppToken;
    }

    public void setAppToken(String appToken) {
        mAppToken = appToken;
    }

    public RecipesManager getRecipesManager() {
        return mRecipesManager;
    }

    public void setRecipesManager(RecipesManager recipesManager) {
        mRecipesManager = recipesManager;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public void setPushManager(PushManager pushManager) {
        mPushManager = pushManager;
    }

    public List<Reaction> getReactions() {
        return mReactions;
    }

    public void setReactions(List<Reaction> reactions) {
        mReactions = reactions;
    }
}
