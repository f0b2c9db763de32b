/*
 * Holds one beacon setup as a Realm-persisted record: three string identifiers, two integer
 * settings and a layout string, each read and written through a plain getter and setter with no
 * checks or conversion.
 */
package com.jalvezo.appdemo.db.models;

import io.realm.RealmObject;

/**
 * Extending RealmObject lets Realm store instances; once an instance is managed by Realm, its
 * setters must run inside a write transaction.
 */
public class BeaconConfigurationModel extends RealmObject {
  private String uuid;
  private String major;
  private String minor;
  private int manufacturer;
  private int powerLevel;
  private String beaconLayout;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getMajor() {
    return major;
  }

  public void setMajor(String major) {
    this.major = major;
  }

  public String getMinor() {
    return minor;
  }

  public void setMinor(String minor) {
    this.minor = minor;
  }

  public int getPowerLevel() {
    return powerLevel;
  }

  public void setPowerLevel(int powerLevel) {
    this.powerLevel = powerLevel;
  }

  public String getBeaconLayout() {
    return beaconLayout;
  }

  public void setBeaconLayout(String beaconLayout) {
    this.beaconLayout = beaconLayout;
  }

  public int getManufacturer() {
    return manufacturer;
  }

  public void setManufacturer(int manufacturer) {
    this.manufacturer = manufacturer;
  }
}
