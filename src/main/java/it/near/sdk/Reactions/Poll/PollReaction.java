package it.near.sdk.Reactions.Poll;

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
 * Delivers a poll, which keeps the id of its recipe for the answer.
 */
public class PollReaction extends BundleReaction {

    public static final String PLUGIN_NAME = "poll-notification";
    private static final String ACTION = "show_poll";

    public PollReaction(Context mContext, NearNotifier nearNotifier) {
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
        return Constants.API.PLUGINS.POLL_NOTIFICATION_LIST;
    }

    @Override
    protected Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException {
        Poll poll = morpheus.parseOne(bundleDocument, Poll.class);
        poll.setRecipeId(recipe.getId());
        return poll;
    }
}
