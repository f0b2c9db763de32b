/*
 * Registers under the plugin name "content-notification" with the single action "show_content" and
 * fetches its bundles from the content notification list path. Each bundle document, whether
 * fetched, pushed or evaluated, is parsed as one Content and delivered unchanged.
 */
package it.near.sdk.Reactions.Content;

import android.content.Context;
import android.os.Parcelable;

import it.near.sdk.Communication.Constants;
import it.near.sdk.MorpheusNear.Morpheus;
import it.near.sdk.Reactions.BundleReaction;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;

import org.json.JSONException;

/**
 * Delivers a content: text, images and video link.
 */
public class ContentReaction extends BundleReaction {

    public ContentReaction(Context mContext, NearNotifier nearNotifier) {
        super(mContext, nearNotifier, "content-notification", "show_content", Constants.API.PLUGINS.CONTENT_NOTIFICATION_LIST);
    }

    @Override
    protected Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException {
        return morpheus.parseOne(bundleDocument, Content.class);
    }
}
