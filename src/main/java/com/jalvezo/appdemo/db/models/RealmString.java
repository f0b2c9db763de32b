/*
 * Realm-stored object holding a single nullable String through a getter and setter.
 */
package com.jalvezo.appdemo.db.models;

import io.realm.RealmObject;

public class RealmString extends RealmObject {
    private String string;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
