package it.near.sdk.Beacons.Monitoring;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;

import it.near.sdk.Reactions.Content.Content;
import it.near.sdk.Reactions.CoreContentsListener;
import it.near.sdk.Reactions.Coupon.Coupon;
import it.near.sdk.Reactions.CustomJSON.CustomJSON;
import it.near.sdk.Reactions.Poll.Poll;
import it.near.sdk.Utils.IntentConstants;
import it.near.sdk.Utils.ULog;

/**
 * Base of the app's service for the SDK's region and push broadcasts.
 */
public abstract class RegionIntentService extends IntentService {

    private static final String TAG = "RegionIntentService";

    public RegionIntentService() {
        super(TAG);
    }

    /**
     * Reads the delivered content and its details from the intent's extras and calls the
     * listener's callback for its kind. Returns false, calling none, for a content of another
     * kind or none.
     */
    public boolean parseCoreContents(Intent intent, CoreContentsListener listener) {
        // The content's classes are the SDK's, not the platform's.
        intent.setExtrasClassLoader(Content.class.getClassLoader());
        Parcelable content = intent.getParcelableExtra(IntentConstants.CONTENT);
        String notificationText = intent.getStringExtra(IntentConstants.NOTIF_BODY);
        String reactionPlugin = intent.getStringExtra(IntentConstants.REACTION_PLUGIN);
        String reactionAction = intent.getStringExtra(IntentConstants.REACTION_ACTION);
        String pulsePlugin = intent.getStringExtra(IntentConstants.PULSE_PLUGIN);
        String pulseAction = intent.getStringExtra(IntentConstants.PULSE_ACTION);
        String pulseBundle = intent.getStringExtra(IntentConstants.PULSE_BUNDLE);

        if (content instanceof Content) {
            listener.getContentNotification(intent, (Content) content, notificationText, reactionPlugin, reactionAction, pulsePlugin, pulseAction, pulseBundle);
        } else if (content instanceof Poll) {
            listener.getPollNotification(intent, (Poll) content, notificationText, reactionPlugin, reactionAction, pulsePlugin, pulseAction, pulseBundle);
        } else if (content instanceof Coupon) {
            listener.getCouponNotification(intent, (Coupon) content, notificationText, reactionPlugin, reactionAction, pulsePlugin, pulseAction, pulseBundle);
        } else if (content instanceof CustomJSON) {
            listener.getCustomJSONNotification(intent, (CustomJSON) content, notificationText, reactionPlugin, reactionAction, pulsePlugin, pulseAction, pulseBundle);
        } else {
            ULog.e(TAG, "Unknown content: " + content);
            return false;
        }
        return true;
    }
}
