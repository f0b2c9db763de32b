/*
 * Realm-stored user profile holding gender, age, interest and last purchase date. toHashMap
 * flattens it into a string map under the four public keys, turning blank strings and missing
 * values into null.
 */
package com.jalvezo.appdemo.db.models;

import io.realm.RealmObject;

import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public class ProfileModel extends RealmObject {

    /**
     * Keys written by toHashMap; all four are always present in the map, possibly mapped to null.
     */
    public static final String GENDER_KEY = "gender";
    public static final String AGE_KEY = "age";
    public static final String INTEREST_KEY = "interest";
    public static final String LAST_PURCHASE_DATE_KEY = "purchase";


    private String gender;
    private Integer age;
    private Date lastPurchaseDate;
    private String interest;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Date getLastPurchaseDate() {
        return lastPurchaseDate;
    }

    public void setLastPurchaseDate(Date lastPurchaseDate) {
        this.lastPurchaseDate = lastPurchaseDate;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    /**
     * Builds a fresh four-entry map on each call, e.g. gender "  " and age 30 give gender -> null
     * and age -> "30".
     */
    public HashMap<String, String> toHashMap(){

        HashMap<String, String> profileProperties = new HashMap<>();
        profileProperties.put(GENDER_KEY, empty2Null(getGender()));
        profileProperties.put(AGE_KEY, getAge() != null ? getAge().toString() : null);
        profileProperties.put(INTEREST_KEY, empty2Null(getInterest()));
        profileProperties.put(LAST_PURCHASE_DATE_KEY, getLastPurchaseDate() != null ? formatDate() : null);

        return profileProperties;
    }

    /**
     * Null or whitespace-only input gives null; other strings are returned untrimmed, so " male "
     * stays " male ".
     */
    private String empty2Null(String string){
        return (string == null || string.trim().isEmpty()) ? null : string;
    }

    /**
     * Only reached when the date is non-null; Joda's DateTime.toString yields ISO 8601 text with
     * milliseconds and the default zone's offset.
     */
    private String formatDate() {

        DateTime date = new DateTime(getLastPurchaseDate());
        return date.toString();
    }
}
