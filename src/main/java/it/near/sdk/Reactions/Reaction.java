/*
 * Base class for reaction plugins. A subclass names its plugin, builds its list of supported
 * actions lazily and handles the recipes routed to it. handleReaction(Recipe) forwards only those
 * recipes whose reaction plugin id equals getPluginName(), and passes the action id and bundle id
 * to the protected hook.
 */
package it.near.sdk.Reactions;

import android.content.Context;

import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;

import java.util.List;

public abstract class Reaction {
    protected NearNotifier nearNotifier;
    protected Context mContext;
    public List<String> supportedActions = null;
    public abstract String getPluginName();
    public abstract void buildActions();
    public abstract void handleEvaluatedReaction(Recipe recipe, String evaluation);
    public abstract void handlePushReaction(Recipe recipe, String pushId, String message);
    public abstract void refreshConfig();

    public Reaction(Context mContext, NearNotifier nearNotifier)
    {
        this.mContext = mContext;
        this.nearNotifier = nearNotifier;
    }

    public List<String> getSupportedActions()
    {
        // buildActions is expected to fill supportedActions. It runs again on every call for as
        // long as the field stays null.
        if(supportedActions == null) buildActions();
        return supportedActions;
    }

    public void handleReaction(Recipe recipe)
    {
        if(getPluginName().equals(recipe.getReaction_plugin_id()))
        {
            handleReaction(recipe.getReaction_action().getId(), recipe.getReaction_bundle().getId(), recipe);
        }
    }

    protected abstract void handleReaction(String ActionId, String bundleId, Recipe recipe);
}
