/*
 * Callback type for reacting when the app moves to the background or the foreground.
 */
package it.near.sdk.Utils;

public abstract class OnLifecycleEventListener {

    public abstract void onBackground ();
    public abstract void onForeground ();
}
