/*
 * Registers under the plugin name "poll-notification" with the action "show_poll" and the poll
 * bundle path, and parses each bundle as a Poll.
 */
package it.near.sdk.Reactions.Poll;

import android.content.Context;
import android.os.Parcelable;

import it.near.sdk.Communication.Constants;
import it.near.sdk.MorpheusNear.Morpheus;
import it.near.sdk.Reactions.BundleReaction;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;

import org.json.JSONException;

/**
 * Delivers a poll, which keeps the id of its recipe for the answer.
 */
public class PollReaction extends BundleReaction {

    public PollReaction(Context mContext, NearNotifier nearNotifier) {
        super(mContext, nearNotifier, "poll-notification", "show_poll", Constants.API.PLUGINS.POLL_NOTIFICATION_LIST);
    }

    @Override
    protected Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException {
        Poll poll = morpheus.parseOne(bundleDocument, Poll.class);
        // Setting the id here means that every delivered poll, whether fetched, pushed or
        // evaluated, knows the recipe it came from.
        poll.setRecipeId(recipe.getId());
        return poll;
    }
}
