/*
 * Registers under the plugin name "simple-notification" with the action "simple_notification" and
 * the simple notification bundle path. Each bundle is parsed with the same Content model that full
 * contents use.
 */
package it.near.sdk.Reactions.SimpleNotification;

import android.content.Context;
import android.os.Parcelable;

import it.near.sdk.Communication.Constants;
import it.near.sdk.MorpheusNear.Morpheus;
import it.near.sdk.Reactions.BundleReaction;
import it.near.sdk.Reactions.Content.Content;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;

import org.json.JSONException;

/**
 * Delivers a simple notification: a text only, as a Content marked simple.
 */
public class SimpleNotificationReaction extends BundleReaction {

    public SimpleNotificationReaction(Context mContext, NearNotifier nearNotifier) {
        super(mContext, nearNotifier, "simple-notification", "simple_notification", Constants.API.PLUGINS.SIMPLE_NOTIFICATION_LIST);
    }

    @Override
    protected Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException {
        Content content = morpheus.parseOne(bundleDocument, Content.class);
        // Both plugins share one class and one Parcel format, so this flag is the only mark that a
        // Content came from a simple notification.
        content.setSimpleNotification(true);
        return content;
    }
}
