/*
 * Stores incoming content, poll and coupon notifications in Realm and reads them back as detached
 * copies sorted newest first. It also counts them, replaces coupons with a server list and wipes
 * everything on reset. Each store or coupon refresh ends by telling every registered DaoListener
 * which kind changed, through one static listener list shared by all callers.
 */
package com.jalvezo.appdemo.db.dao;

import com.jalvezo.appdemo.db.models.ContentNotificationModel;
import com.jalvezo.appdemo.db.models.CouponNotificationModel;
import com.jalvezo.appdemo.db.models.PollNotificationModel;
import com.jalvezo.appdemo.interfaces.OrderableNotificationInterface;

import io.realm.Realm;
import io.realm.RealmResults;

import it.near.sdk.Reactions.Content.Content;
import it.near.sdk.Reactions.Coupon.Coupon;
import it.near.sdk.Reactions.Poll.Poll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ralrotra.it.common.db.BaseDao;
import ralrotra.it.common.utils.ULog;

public class NotificationsDao extends BaseDao {

    private static final String TAG = NotificationsDao.class.getSimpleName();
    /**
     * The list is created on first registration and serves as its own lock. It keeps registration
     * order and accepts the same listener twice, in which case that listener gets each event
     * twice.
     */
    private static List<DaoListener> sListeners;

    /**
     * Builds a PollNotificationModel, saves it in one transaction and returns its primary key; an
     * invalid Realm or a null poll saves nothing, sends no event and returns null.
     */
    public static String onNotificationReceived(Realm realm, Poll pollNotification, String recipeId, String notificationTitle, String notificationMessage) {
        PollNotificationModel realmPoll = null;
        if (isRealmInstanceValid(realm) && pollNotification != null) {
            realm.beginTransaction();
            realmPoll = PollNotificationModel.fromPoll(pollNotification, recipeId, notificationTitle, notificationMessage);
            realm.copyToRealm(realmPoll);
            realm.commitTransaction();

            ULog.wtf(TAG, "Poll Notification saved");
            // The event is sent after the commit, so listeners can already query the new row.
            sendListenerEvent(DaoListener.POLLS);
        }
        return realmPoll != null ? realmPoll.getPrimary_key() : null;

    }

    /**
     * Follows the same flow as the poll overload, but only the Realm is checked, and the Realm is
     * also passed to fromContent; it sends CONTENTS.
     */
    public static String onNotificationReceived(Realm realm, Content contentNotification, String recipeId, String notificationTitle, String notificationMessage) {
        ContentNotificationModel realmContent = null;
        if (isRealmInstanceValid(realm)) {
            realm.beginTransaction();
            realmContent = ContentNotificationModel.fromContent(contentNotification, recipeId, notificationTitle, notificationMessage, realm);
            realm.copyToRealm(realmContent);
            realm.commitTransaction();
            ULog.wtf(TAG, "Content Notification saved");
            sendListenerEvent(DaoListener.CONTENTS);
        }

        return realmContent !=null ? realmContent.getPrimary_key() : null;
    }

    /**
     * The coupon counterpart stores one CouponNotificationModel and sends COUPONS after the
     * commit; it returns null only for an invalid Realm.
     */
    public static String onNotificationReceived(Realm realm, Coupon couponNotification, String recipeId, String notificationTitle, String notificationMessage) {
        CouponNotificationModel realmCoupon = null;
        if (isRealmInstanceValid(realm)) {
            realm.beginTransaction();
            realmCoupon = CouponNotificationModel.fromCoupon(couponNotification, recipeId, notificationTitle, notificationMessage);
            realm.copyToRealm(realmCoupon);
            realm.commitTransaction();
            ULog.wtf(TAG, "Coupon Notification saved");
            sendListenerEvent(DaoListener.COUPONS);
        }
        return realmCoupon != null ? realmCoupon.getPrimary_key() : null;
    }

    /**
     * Merges contents and polls, but not coupons, into one list of unmanaged copies that outlive
     * the Realm, ordered newest first by getLocalUpdatedAt. An invalid Realm or any exception
     * yields an empty list, never a partial one.
     */
    public static List<Object> getAllNotifications(Realm realm) {
        List notificationObjects;
        if (isRealmInstanceValid(realm)) {
            try {
                RealmResults<ContentNotificationModel> contentResults = realm.where(ContentNotificationModel.class).findAll();
                notificationObjects = realm.copyFromRealm(contentResults);
                RealmResults<PollNotificationModel> pollResults = realm.where(PollNotificationModel.class).findAll();
                notificationObjects.addAll(realm.copyFromRealm(pollResults));
                // The comparator casts every element, so each model here must implement
                // OrderableNotificationInterface; a failed cast ends in the catch below.
                Collections.sort(notificationObjects, notificationComparator);
            } catch (Exception e) {
                e.printStackTrace();
                notificationObjects = new ArrayList<>();
            }
        } else {
            notificationObjects = new ArrayList<>();
        }
        return notificationObjects;
    }

    /**
     * Uses the same pattern for coupons alone: detached copies sorted newest first, or an empty
     * list on an invalid Realm or any exception.
     */
    public static List<Object> getAllLocalCoupons(Realm realm) {
        List notificationObjects;
        if (isRealmInstanceValid(realm)) {
            try {
                RealmResults<CouponNotificationModel> couponResults = realm.where(CouponNotificationModel.class).findAll();
                notificationObjects = realm.copyFromRealm(couponResults);
                Collections.sort(notificationObjects, notificationComparator);
            } catch (Exception e) {
                e.printStackTrace();
                notificationObjects = new ArrayList<>();
            }
        } else {
            notificationObjects = new ArrayList<>();
        }
        return notificationObjects;
    }

    /**
     * Coupons are always counted, and polls and contents are added only when fetchOnlyCoupons is
     * false. For example, 2 coupons, 3 polls and 1 content give 2 with true and 6 with false,
     * while an invalid Realm gives 0.
     */
    public static long getNotificationsCount(Realm realm, boolean fetchOnlyCoupons) {
        long count = 0;
        if (isRealmInstanceValid(realm)) {
            count = realm.where(CouponNotificationModel.class).count();
            if(!fetchOnlyCoupons) {
                count += realm.where(PollNotificationModel.class).count();
                count += realm.where(ContentNotificationModel.class).count();
            }
        }
        return count;
    }

    /**
     * Refresh local coupons with couponsFromServer
     */
    public static void refreshCoupons(Realm realm, final List<Coupon> couponsFromServer) {
        RealmResults<CouponNotificationModel> localCoupons = realm.where(CouponNotificationModel.class).findAll();
        final RealmResults<CouponNotificationModel> finalLocalCoupons = localCoupons;
        // Sizes are read before the delete because RealmResults is live and would report 0 once
        // its rows are removed.
        final int localCouponsCount = localCoupons.size();
        final int serverCouponsCount = couponsFromServer.size();

        // Deletion and insertion are two transactions, so if insertion throws, the local coupons
        // are already gone.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // delete older notifications
                finalLocalCoupons.deleteAllFromRealm();
            }
        });

        // add new notifications
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Coupon fetchedCoupon : couponsFromServer) {
                    CouponNotificationModel toPersist = CouponNotificationModel.fromCoupon(fetchedCoupon, null, "", "");
                    realm.copyToRealm(toPersist);
                }
            }
        });
        // Only the counts are compared: 4 local and 4 server coupons send NO_NEW even if their
        // contents differ, while 3 local and 5 server send COUPONS.
        sendListenerEvent(localCouponsCount == serverCouponsCount ? DaoListener.NO_NEW : DaoListener.COUPONS);
    }

    public static void registerListener(DaoListener listener) {
        if (listener != null) {
            if (sListeners == null) {
                sListeners = new ArrayList<>();
            }
            synchronized (sListeners) {
                sListeners.add(listener);
            }
        }
    }

    /**
     * Removes only the first equal entry; a null or unregistered listener is ignored.
     */
    public static void deregisterListener(DaoListener listener) {
        if (sListeners != null) {
            synchronized (sListeners) {
                if (listener != null && sListeners.indexOf(listener) >= 0) {
                    sListeners.remove(sListeners.indexOf(listener));
                }
            }
        }
    }

    /**
     * Calls every listener synchronously on the caller's thread, in registration order, while
     * holding the list lock. A listener that registers or deregisters inside onDataChanged changes
     * the list during iteration and triggers ConcurrentModificationException.
     */
    private static void sendListenerEvent(int notificationType) {
        if (sListeners != null) {
            synchronized (sListeners) {
                for (DaoListener listener : sListeners) {
                    listener.onDataChanged(notificationType);
                }
            }
        }
    }

    private static Comparator notificationComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            OrderableNotificationInterface lhsNotification = (OrderableNotificationInterface) lhs;
            OrderableNotificationInterface rhsNotification = (OrderableNotificationInterface) rhs;
            // The operands are swapped to sort descending: if A's value is earlier than B's,
            // compare(A, B) returns B.compareTo(A), which is positive, so A is placed after B.
            return rhsNotification.getLocalUpdatedAt().compareTo(lhsNotification.getLocalUpdatedAt());
        }
    };

    /**
     * Deletes all contents, coupons and polls in one transaction, so either all three go or none;
     * no event is sent and the Realm is not validity-checked.
     */
    public static void reset(Realm realm){
        final RealmResults<ContentNotificationModel> contents = realm.where(ContentNotificationModel.class).findAll();
        final RealmResults<CouponNotificationModel> coupons = realm.where(CouponNotificationModel.class).findAll();
        final RealmResults<PollNotificationModel> polls = realm.where(PollNotificationModel.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // delete all
                contents.deleteAllFromRealm();
                coupons.deleteAllFromRealm();
                polls.deleteAllFromRealm();
            }
        });
    }

    /**
     * Listeners receive CONTENTS 0, POLLS 1, or COUPONS 2 after a stored row or a count-changing
     * refresh, and NO_NEW 3 when a refresh kept the coupon count.
     */
    public interface DaoListener {
        int COUPONS = 2;
        int CONTENTS = 0;
        int POLLS = 1;
        int NO_NEW = 3;

        void onDataChanged(int notificationType);
    }
}
