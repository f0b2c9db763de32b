package com.jalvezo.appdemo.interfaces;

import java.util.Date;

/*
 * Notification that can be ordered by its local update date
 */
public interface OrderableNotificationInterface {

    /**
     * The sort key used when ordering notifications.
     */
    Date getLocalUpdatedAt();
}
