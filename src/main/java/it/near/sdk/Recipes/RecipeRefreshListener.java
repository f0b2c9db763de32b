package it.near.sdk.Recipes;

/**
 * Outcome of reloading the recipes, on the main thread. The status code is -1 when no response
 * came.
 */
public interface RecipeRefreshListener {
    void onRecipesRefresh();

    void onRecipesRefreshFail(int statusCode);
}
