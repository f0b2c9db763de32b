/*
 * Parcelable callback invoked when the user asks to go to login.
 */
package com.jalvezo.appdemo.interfaces;

import android.os.Parcelable;

public interface NoNotificationInterface extends Parcelable{

    void onGoToLoginClicked();
}
