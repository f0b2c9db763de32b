package it.near.sdk.Beacons.BeaconForest;

import it.near.sdk.MorpheusNear.Resource;

/**
 * A beacon of the app's configuration, which the SDK ranges and the app can emit.
 */
public class Beacon extends Resource {

    private String uuid;
    private int major;
    private int minor;

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
