package it.near.sdk.Reactions.Content;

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
 * Delivers a content: text, images and video link.
 */
public class ContentReaction extends BundleReaction {

    public static final String PLUGIN_NAME = "content-notification";
    private static final String ACTION = "show_content";

    public ContentReaction(Context mContext, NearNotifier nearNotifier) {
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
        return Constants.API.PLUGINS.CONTENT_NOTIFICATION_LIST;
    }

    @Override
    protected Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException {
        return morpheus.parseOne(bundleDocument, Content.class);
    }
}
