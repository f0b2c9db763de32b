/*
 * Loads the recipe named by a push from the back end and parses it with the shared Morpheus
 * parser. It then passes the recipe, the push id and the recipe's notification body to each
 * registered reaction whose plugin name equals the recipe's reaction plugin id. Load and parse
 * failures are only logged, so such a push is dropped without delivery.
 */
package it.near.sdk.Push;

import android.content.Context;

import it.near.sdk.Communication.Constants;
import it.near.sdk.Communication.NearClient;
import it.near.sdk.GlobalState;
import it.near.sdk.Reactions.Reaction;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Utils.ULog;

import org.json.JSONException;

import ralrotra.it.common.utils.CallbackListener;

/**
 * Handles push messages: fetches the pushed recipe and hands it to its reaction as a push.
 */
public class PushManager {

    private static final String TAG = "PushManager";

    private final Context mContext;

    public PushManager(Context context) {
        mContext = context;
    }

    public void processPush(final String pushId, String recipeId) {
        // A null query means the request carries no query parameters.
        new NearClient(mContext).getResource(Constants.API.RECIPES_PATH + "/" + recipeId, null, new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                Recipe recipe;
                try {
                    recipe = GlobalState.getInstance(mContext).getMorpheus().parseOne(result, Recipe.class);
                } catch (JSONException e) {
                    ULog.e(TAG, "Pushed recipe not mapped: " + e.getMessage());
                    return;
                }
                // Every matching reaction is called, so two reactions sharing a plugin name would
                // both handle the push; when none matches, nothing is delivered.
                for (Reaction reaction : GlobalState.getInstance(mContext).getReactions()) {
                    if (reaction.getPluginName().equals(recipe.getReaction_plugin_id())) {
                        reaction.handlePushReaction(recipe, pushId, recipe.getNotificationBody());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ULog.e(TAG, "Pushed recipe not loaded: " + e.getMessage());
            }
        });
    }
}
