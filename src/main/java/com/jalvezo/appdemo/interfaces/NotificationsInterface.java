/*
 * Parcelable callback invoked when a notification is clicked by the user.
 */
package com.jalvezo.appdemo.interfaces;

import android.os.Parcelable;

public interface NotificationsInterface extends Parcelable{

    void onNotificationClicked();
}
