/*
 * Receives Firebase Cloud Messaging messages, takes the recipe and push identifiers from the data
 * payload and passes them to the push manager held by the app-wide GlobalState instance.
 */
package it.near.sdk.Push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.near.sdk.GlobalState;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        Log.d(TAG, "Message: " + message);

        // Either key may be missing from the payload. Map.get then yields null, and processPush
        // receives that null.
        Map<String, String> data = message.getData();
        String recipe_id = data.get("recipe_id");
        String push_id = data.get("push_id");

        getPushManager().processPush(push_id, recipe_id);
    }

    private PushManager getPushManager() {
        return GlobalState.getInstance(getApplicationContext()).getPushManager();
    }
}
