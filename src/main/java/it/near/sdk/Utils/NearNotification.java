/*
 * Builds and posts a system notification with a title, text, default sound, red lights and
 * vibration. Tapping it opens the given intent as an activity, and the notification then dismisses
 * itself.
 */
package it.near.sdk.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import it.near.sdk.R;

public class NearNotification {

    public static void send(Context _context, int _imgRes, String _title, String _message, Intent _resultIntent, int _code) {

        // An image resource of 0 means none was supplied, so the default place icon is used.
        int iconRes = (_imgRes==0) ? R.drawable.ic_place_white_24dp : _imgRes;

        Uri sound_notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(_context)
                .setSmallIcon(iconRes)
                .setLights(Color.RED, 500, 500)
                .setSound(sound_notification)
                .setVibrate(new long[]{100, 200, 100, 500})
                .setContentTitle(_title)
                .setContentText(_message);



        // Time-based request code so each notification gets its own pending intent

        int intId = (int)( System.currentTimeMillis() % Integer.MAX_VALUE );

        // With FLAG_UPDATE_CURRENT, two calls in the same millisecond get the same request code.
        // If their intents also compare equal, the later extras overwrite the earlier ones.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(_context, intId, _resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // _code is the notification id. Posting again with the same code replaces the earlier
        // notification instead of adding a second one.
        mNotificationManager.notify(_code, notification);
    }
}
