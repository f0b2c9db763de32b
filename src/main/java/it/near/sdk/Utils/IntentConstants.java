/*
 * String keys for notification text, reaction and pulse identifiers, recipe and push ids and
 * content, kept in one place so code that writes these values and code that reads them use
 * identical names.
 */
package it.near.sdk.Utils;

public class IntentConstants {

    public static final String NOTIF_BODY = "notif_body";

    public static final String NOTIF_TITLE = "notif_title";

    public static final String REACTION_PLUGIN = "reaction-plugin";

    public static final String REACTION_ACTION = "reaction-action";

    public static final String PULSE_PLUGIN = "pulse-plugin";

    public static final String PULSE_BUNDLE = "pulse-bundle";

    public static final String PULSE_ACTION = "pulse-action";

    /**
     * RECIPE_ID and PUSH_ID equal the data keys read by the FCM listener.
     */
    public static final String RECIPE_ID = "recipe_id";

    public static final String PUSH_ID = "push_id";

    public static final String CONTENT = "content";
}
