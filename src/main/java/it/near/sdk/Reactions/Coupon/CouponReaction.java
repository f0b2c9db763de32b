package it.near.sdk.Reactions.Coupon;

import android.content.Context;
import android.os.Parcelable;

import it.near.sdk.Communication.Constants;
import it.near.sdk.MorpheusNear.Morpheus;
import it.near.sdk.Operation.JalveZoUserProfile;
import it.near.sdk.Reactions.BundleReaction;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.NearNotifier;

import org.json.JSONException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Delivers a coupon, which the back end hands out to the current profile.
 */
public class CouponReaction extends BundleReaction {

    public CouponReaction(Context mContext, NearNotifier nearNotifier) {
        super(mContext, nearNotifier, "coupon-blaster", "claim_coupon", Constants.API.PLUGINS.COUPON_BLASTER_LIST);
    }

    /**
     * The coupon is handed out to the current profile; without one the back end refuses it.
     */
    @Override
    protected HashMap<String, List<String>> getBundleQuery() {
        String profileId = JalveZoUserProfile.getProfileId(mContext);
        if (profileId == null) {
            return null;
        }
        HashMap<String, List<String>> query = new HashMap<>();
        query.put("profile_id", Collections.singletonList(profileId));
        return query;
    }

    @Override
    protected Parcelable buildContent(Morpheus morpheus, String bundleDocument, Recipe recipe) throws JSONException {
        return morpheus.parseOne(bundleDocument, Coupon.class);
    }
}
