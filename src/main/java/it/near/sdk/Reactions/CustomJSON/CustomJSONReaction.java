package it.near.sdk.Reactions.CustomJSON;

import android.content.Context;
import android.os.Parcelable;

import it.near.sdk.Communication.Constants;
import it.near.sdk.MorpheusNear.Morpheus;
import it.near.sdk.Reactions.BundleReaction;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;

import org.json.JSONException;

import java.util.Collections;

/**
 * Delivers a JSON object the app defines.
 */
public class CustomJSONReaction extends BundleReaction {

    public static final String PLUGIN_NAME = "json-sender";
    private static final String ACTION = "deliver_json";

    public CustomJSONReaction(Context mContext, NearNotifier nearNotifier) {
        super(mContext, nearNotifier);
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void buildActions() {
        supportedActions = Collections.singletonList(ACTION);
    }

    @Override
    protected String getBundlesPath() {
        return Constants.API.PLUGINS.JSON_SENDER_LIST;
    }

    @Override
    protected Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException {
        return morpheus.parseOne(bundleDocument, CustomJSON.class);
    }
}
