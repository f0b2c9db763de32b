package it.near.sdk.Reactions;

import android.content.Context;
import android.os.Parcelable;

import it.near.sdk.Communication.NearClient;
import it.near.sdk.GlobalState;
import it.near.sdk.MorpheusNear.Morpheus;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;
import it.near.sdk.Utils.ULog;

import org.json.JSONException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ralrotra.it.common.utils.CallbackListener;

/**
 * A reaction whose bundles are kept on the back end: when a recipe fires, it fetches the recipe's
 * bundle, builds the plugin's model from it and hands it to the notifier.
 */
public abstract class BundleReaction extends Reaction {

    private static final String TAG = "BundleReaction";

    private final String mPluginName;
    private final String mAction;
    private final String mBundlesPath;

    /**
     * The plugin's name as recipes name it, its one action and the path of its bundles, e.g.
     * Constants.API.PLUGINS.SIMPLE_NOTIFICATION_LIST.
     */
    public BundleReaction(Context mContext, NearNotifier nearNotifier, String pluginName, String action, String bundlesPath) {
        super(mContext, nearNotifier);
        mPluginName = pluginName;
        mAction = action;
        mBundlesPath = bundlesPath;
    }

    @Override
    public String getPluginName() {
        return mPluginName;
    }

    @Override
    public void buildActions() {
        supportedActions = Collections.singletonList(mAction);
    }

    /**
     * Builds the model to deliver from the bundle's JSON:API document.
     */
    protected abstract Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException;

    /**
     * The query sent with a bundle request: none by default.
     */
    protected HashMap<String, List<String>> getBundleQuery() {
        return null;
    }

    @Override
    protected void handleReaction(String ActionId, String bundleId, Recipe recipe) {
        if (getSupportedActions().contains(ActionId)) {
            fetchBundle(bundleId, recipe, false, null);
        }
    }

    @Override
    public void handlePushReaction(Recipe recipe, String pushId, String message) {
        fetchBundle(recipe.getReaction_bundle().getId(), recipe, true, pushId);
    }

    /**
     * The evaluation is the bundle's document as the back end evaluated it for the recipe.
     */
    @Override
    public void handleEvaluatedReaction(Recipe recipe, String evaluation) {
        deliver(evaluation, recipe, false, null);
    }

    /**
     * Bundles are fetched each time a recipe fires, so nothing is kept to refresh.
     */
    @Override
    public void refreshConfig() {
    }

    private void fetchBundle(String bundleId, final Recipe recipe, final boolean push, final String pushId) {
        new NearClient(mContext).getResource(mBundlesPath + "/" + bundleId, getBundleQuery(), new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                deliver(result, recipe, push, pushId);
            }

            @Override
            public void onError(Throwable e) {
                ULog.e(TAG, getPluginName() + " bundle not loaded: " + e.getMessage());
            }
        });
    }

    private void deliver(String bundleDocument, Recipe recipe, boolean push, String pushId) {
        Parcelable content;
        try {
            content = buildContent(GlobalState.getInstance(mContext).getMorpheus(), bundleDocument, recipe);
        } catch (JSONException e) {
            ULog.e(TAG, getPluginName() + " bundle not mapped: " + e.getMessage());
            return;
        }
        if (push) {
            nearNotifier.deliverBackgroundPushReaction(content, recipe, pushId);
        } else {
            nearNotifier.deliverBackgroundReaction(content, recipe);
        }
    }
}
