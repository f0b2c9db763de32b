/*
 * Callback type for reacting when Bluetooth is switched off or on.
 */
package it.near.sdk.Utils;

public abstract class OnBluetoothEventsListener {

    public abstract void onBluetoothOff ();
    public abstract void onBluetoothOn ();
}
