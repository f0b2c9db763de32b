/*
 * Callback contract that delivers a Parcelable payload with its recipe; the push variant also
 * carries the push id.
 */
package it.near.sdk.Recipes;

import android.os.Parcelable;

import it.near.sdk.Recipes.Models.Recipe;

public interface NearNotifier {
    public void deliverBackgroundReaction(Parcelable data, Recipe recipe);
    public void deliverBackgroundPushReaction(Parcelable data, Recipe recipe, String pushId);
}
