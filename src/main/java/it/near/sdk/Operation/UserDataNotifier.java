package it.near.sdk.Operation;

/**
 * Outcome of storing user data on the profile, on the main thread.
 */
public interface UserDataNotifier {
    void onDataCreated();

    void onDataNotSetError(String error);
}
