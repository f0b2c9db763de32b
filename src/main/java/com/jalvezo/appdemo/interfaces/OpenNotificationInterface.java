package com.jalvezo.appdemo.interfaces;

import io.realm.Realm;

/**
 * The caller opens and owns the Realm passed to setAsOpened.
 */
public interface OpenNotificationInterface {

    /**
     * Sets the notification as opened.
     * @param realm: an open realm instance
     */
    void setAsOpened(Realm realm);
}
