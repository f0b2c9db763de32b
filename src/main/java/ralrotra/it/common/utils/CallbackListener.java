package ralrotra.it.common.utils;

/**
 * Callback for asynchronous results.
 *
 */
public interface CallbackListener<T> {

    void onSuccess(T result);

    /**
     * Receives the failure cause in place of a result.
     */
    void onError(Throwable e);
}
