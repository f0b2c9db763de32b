package it.near.sdk.Operation;

/**
 * Outcome of creating a profile, on the main thread.
 */
public interface ProfileCreationListener {
    void onProfileCreated(boolean isNewProfile, String profileId);

    void onProfileCreationError(String error);
}
