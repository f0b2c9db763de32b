// Stand-in for com.google.firebase.messaging.FirebaseMessagingService, written for this project
// (the real package can't be had with the support and analytics libraries): the service a push
// message is delivered to through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called with each message received; subclasses override it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
