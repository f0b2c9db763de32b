/*
 * Registers under the plugin name "json-sender" with the single action "deliver_json" and the JSON
 * sender bundle path. Each fetched, pushed or evaluated bundle document is parsed as one
 * CustomJSON with no further changes.
 */
package it.near.sdk.Reactions.CustomJSON;

import android.content.Context;
import android.os.Parcelable;

import it.near.sdk.Communication.Constants;
import it.near.sdk.MorpheusNear.Morpheus;
import it.near.sdk.Reactions.BundleReaction;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;

import org.json.JSONException;

/**
 * Delivers a JSON object the app defines.
 */
public class CustomJSONReaction extends BundleReaction {

    public CustomJSONReaction(Context mContext, NearNotifier nearNotifier) {
        super(mContext, nearNotifier, "json-sender", "deliver_json", Constants.API.PLUGINS.JSON_SENDER_LIST);
    }

    @Override
    protected Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException {
        return morpheus.parseOne(bundleDocument, CustomJSON.class);
    }
}
