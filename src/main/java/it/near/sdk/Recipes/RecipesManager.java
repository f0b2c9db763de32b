package it.near.sdk.Recipes;

import android.content.Context;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Response;

import it.near.sdk.Communication.Constants;
import it.near.sdk.Communication.NearClient;
import it.near.sdk.GlobalState;
import it.near.sdk.Reactions.Reaction;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Utils.ULog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import ralrotra.it.common.utils.CallbackListener;

/**
 * Keeps the app's recipes as last loaded from the back end, and hands the recipes a pulse fires to
 * the reactions.
 */
public class RecipesManager {

    private static final String TAG = "RecipesManager";

    private final Context mContext;
    private List<Recipe> mRecipes;

    public RecipesManager(Context context) {
        mContext = context;
    }

    /**
     * Null until the first load succeeds.
     */
    public List<Recipe> getRecipes() {
        return mRecipes;
    }

    /**
     * Reloads the recipes; the listener, when there is one, hears the outcome.
     */
    public void refreshConfig(final RecipeRefreshListener listener) {
        final List<Future<Response<String>>> request = new ArrayList<>();
        request.add(new NearClient(mContext).getResource(Constants.API.RECIPES_PATH, null, new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    mRecipes = GlobalState.getInstance(mContext).getMorpheus().parseList(result, Recipe.class);
                } catch (JSONException e) {
                    ULog.e(TAG, "Recipes not mapped: " + e.getMessage());
                    if (listener != null) listener.onRecipesRefreshFail(NearClient.statusCode(request.get(0)));
                    return;
                }
                ULog.d(TAG, "Recipes loaded: " + mRecipes.size());
                if (listener != null) listener.onRecipesRefresh();
            }

            @Override
            public void onError(Throwable e) {
                ULog.e(TAG, "Recipes not loaded: " + e.getMessage());
                if (listener != null) listener.onRecipesRefreshFail(NearClient.statusCode(request.get(0)));
            }
        }));
    }

    /**
     * A pulse happened: each recipe whose pulse it is goes to the reactions, and the one of its
     * reaction plugin handles it.
     */
    public void gotPulse(String pulsePlugin, String pulseAction, String pulseBundle) {
        if (mRecipes == null) {
            return;
        }
        for (Recipe recipe : mRecipes) {
            if (pulsePlugin.equals(recipe.getPulse_plugin_id())
                    && pulseAction.equals(recipe.getPulse_action().getId())
                    && pulseBundle.equals(recipe.getPulse_bundle().getId())) {
                for (Reaction reaction : GlobalState.getInstance(mContext).getReactions()) {
                    reaction.handleReaction(recipe);
                }
            }
        }
    }
}
