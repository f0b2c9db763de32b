package com.jalvezo.appdemo;

/**
 * Interface for callbacks.
 */
public interface CallbackListener<T> {

    /**
     * Called once process has been performed.
     *
     * @param result result obtained from process
     */
    void onSuccess(T result);

    /**
     * Called in case of error.
     *
     * @param exception exception occurred within the process
     */
    void onError(Exception exception);

}
