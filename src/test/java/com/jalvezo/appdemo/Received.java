package com.jalvezo.appdemo;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.jalvezo.appdemo.db.dao.NotificationsDao;

import io.realm.Realm;

import it.near.sdk.Communication.NearClient;
import it.near.sdk.GlobalState;
import it.near.sdk.MorpheusNear.Resource;
import it.near.sdk.Operation.JalveZoUserProfile;
import it.near.sdk.Reactions.Content.Content;
import it.near.sdk.Reactions.Coupon.Coupon;
import it.near.sdk.Reactions.Poll.Poll;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ralrotra.it.common.utils.CallbackListener;

/**
 * Puts notifications in the app's store as the SDK hands them over: bundles downloaded from the
 * back-end stand-in and mapped by the SDK, stored through NotificationsDao.
 */
public final class Received {

    /**
     * A bundle of the back end, e.g. ("plugins/poll-notification/polls/p-music", Poll.class);
     * coupons are handed out to the current profile.
     */
    public static <T extends Resource> T bundle(Context context, String path, Class<T> type) throws Exception {
        final String[] json = new String[1];
        HashMap<String, List<String>> query = new HashMap<>();
        query.put("profile_id", Collections.singletonList(JalveZoUserProfile.getProfileId(context)));
        new NearClient(context).getResource(path, query, new CallbackListener<String>() {
            @Override
            public void onSuccess(String result) {
                json[0] = result;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        Host.waitFor(path, () -> json[0] != null);
        return GlobalState.getInstance(context).getMorpheus().parseOne(json[0], type);
    }

    /**
     * Stores a content, poll or coupon received for a recipe, a few milliseconds after the one
     * before (their keys are the time), and returns its key.
     */
    public static String store(Resource bundle, String recipeId, String message) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        Realm realm = Realm.getDefaultInstance();
        try {
            if (bundle instanceof Poll) {
                ((Poll) bundle).setRecipeId(recipeId);
                return NotificationsDao.onNotificationReceived(realm, (Poll) bundle, recipeId, "Title", message);
            } else if (bundle instanceof Coupon) {
                return NotificationsDao.onNotificationReceived(realm, (Coupon) bundle, recipeId, "Title", message);
            }
            return NotificationsDao.onNotificationReceived(realm, (Content) bundle, recipeId, "Title", message);
        } finally {
            realm.close();
        }
    }

    /**
     * Downloads a bundle and stores it, e.g. ("content-notification/contents/c-tour", "r-tour").
     */
    public static String store(Context context, String pluginPath, String recipeId) throws Exception {
        Class<? extends Resource> type = pluginPath.contains("/polls/") ? Poll.class
                : pluginPath.contains("/coupons/") ? Coupon.class : Content.class;
        Resource bundle = bundle(context, "plugins/" + pluginPath, type);
        if (pluginPath.startsWith("simple-notification/")) {
            // as the SDK's simple notification reaction marks it
            ((Content) bundle).setSimpleNotification(true);
        }
        return store(bundle, recipeId, recipeId);
    }

    /**
     * A coupon "cp-old" of 5 EUR, claimed on 1 January 2017 and redeemed on 3 February 2017, as the
     * SDK hands it over (parcelled).
     */
    public static Coupon redeemedCoupon() {
        Parcel parcel = Parcel.obtain();
        for (String field : new String[]{"cp-old", "Old", "An old coupon", "5 EUR", "2017-06-30T10:00:00.000Z",
                "2017-01-01T10:00:00.000Z", "2017-02-03T10:00:00.000Z", "OLD1"}) {
            parcel.writeString(field);
        }
        parcel.writeParcelable(null, 0);
        parcel.setDataPosition(0);
        return Coupon.CREATOR.createFromParcel(parcel);
    }

    /**
     * Whether the back end has received a record with all these fields, e.g. a tracking
     * ("profile_id", id, "recipe_id", "r-tour", "event", "engaged"), among the given ones.
     */
    public static boolean received(List<JsonObject> records, String... fields) {
        for (JsonObject record : records) {
            boolean all = true;
            for (int i = 0; i < fields.length; i += 2) {
                JsonElement value = record.get(fields[i]);
                all &= value != null && !value.isJsonNull() && value.getAsString().equals(fields[i + 1]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
