/*
 * Keeps one beacon configuration row in Realm: saving deletes all stored rows and creates a fresh
 * one, and reading returns the first row. Both methods need BaseDao to report the Realm valid, and
 * otherwise return null or false.
 */
package com.jalvezo.appdemo.db.dao;

import com.jalvezo.appdemo.db.models.BeaconConfigurationModel;

import io.realm.Realm;

import ralrotra.it.common.db.BaseDao;

public class BeaconConfigurationDao extends BaseDao {


    /**
     * The result is the managed row, or null when the Realm is invalid or holds no row.
     */
    public static BeaconConfigurationModel getBeaconConfiguration(Realm realm) {
        BeaconConfigurationModel configurationModel = null;
        if (isRealmInstanceValid(realm)) {
            configurationModel = realm.where(BeaconConfigurationModel.class).findFirst();
        }
        return configurationModel;
    }

    public static boolean saveBeaconConfiguration(Realm realm, String uuid, String major, String minor,
                                                  int powerLevel, String beaconLayout, int manufacturer) {
        boolean isSaved = false;
        if (isRealmInstanceValid(realm)) {
            // Deletion and creation run as separate transactions, so if the second validity check
            // fails the old rows stay deleted and false is returned.
            realm.beginTransaction();
            realm.where(BeaconConfigurationModel.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
            if(isRealmInstanceValid(realm)){
                realm.beginTransaction();
                BeaconConfigurationModel beaconConfiguration = realm.createObject(BeaconConfigurationModel.class);

                beaconConfiguration.setUuid(uuid);
                beaconConfiguration.setMajor(major);
                beaconConfiguration.setMinor(minor);
                beaconConfiguration.setPowerLevel(powerLevel);
                beaconConfiguration.setBeaconLayout(beaconLayout);
                beaconConfiguration.setManufacturer(manufacturer);

                realm.commitTransaction();
                isSaved = true;
            }
        }
        return isSaved;
    }



}
