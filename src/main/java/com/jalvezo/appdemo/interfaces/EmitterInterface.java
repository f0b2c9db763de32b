package com.jalvezo.appdemo.interfaces;

import android.os.Parcelable;

/**
 * Receives emission state from BeaconEmitterManager. When starting fails, onEmitError is called in
 * place of onEmitStart.
 */
public interface EmitterInterface extends Parcelable {

    /**
     * onEmitStart
     * The listener for when the emission has started.
     *
     */
    void onEmitStart();

    /**
     * onEmitStop
     * The listener for when the emission has stopped. A proper message for this listener can be "Emission stopped".
     *
     */
    void onEmitStop();

    /**
     * onEmitError
     * The listener for when the there's an error conducting the emission. Recommended use is to pop up a message with the info on the error coming from the message param.
     *
     * @param messageError  the message error
     */
    void onEmitError(String messageError);

}
