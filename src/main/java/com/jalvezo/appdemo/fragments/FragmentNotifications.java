/*
 * Lists the stored content, poll and coupon notifications read from a Realm database, or only
 * coupons when the creation argument asks for that. The list is rebuilt on resume, when the
 * fragment is unhidden, and whenever NotificationsDao reports a change, which is reposted to the
 * main thread. Pull-to-refresh either downloads coupons or refreshes recipes through the app's
 * JalveZoManager. Swiping right dismisses an item through the adapter, and tapping an item marks
 * it opened and then opens a detail screen or a video link. The Realm instance and the DAO
 * listener are acquired early and both released in onDestroy.
 */
package com.jalvezo.appdemo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.activities.ActivityDetail;
import com.jalvezo.appdemo.adapters.AdapterRecyclerNotifications;
import com.jalvezo.appdemo.adapters.ItemClickSupport;
import com.jalvezo.appdemo.db.dao.NotificationsDao;
import com.jalvezo.appdemo.db.models.ContentNotificationModel;
import com.jalvezo.appdemo.db.models.CouponNotificationModel;
import com.jalvezo.appdemo.db.models.PollNotificationModel;
import com.jalvezo.appdemo.interfaces.ItemTouchHelperAdapter;
import com.jalvezo.appdemo.interfaces.OpenNotificationInterface;
import com.vistrav.pop.Pop;

import io.realm.Realm;

import it.near.sdk.JalveZoManager;
import it.near.sdk.Reactions.Coupon.Coupon;
import it.near.sdk.Reactions.Coupon.CouponListener;
import it.near.sdk.Recipes.Models.Recipe;
import it.near.sdk.Recipes.RecipeRefreshListener;

import java.util.ArrayList;
import java.util.List;

import ralrotra.it.common.fragments.FragmentBaseBackButton;
import ralrotra.it.common.utils.IntentUtils;
import ralrotra.it.common.utils.MetricUtils;
import ralrotra.it.common.utils.ULog;
import ralrotra.it.common.utils.UToast;
import ralrotra.it.common.views.RecyclerViewEmptySupport;
import ralrotra.it.common.views.VerticalSpaceItemDecoration;

import org.json.JSONException;

public class FragmentNotifications extends FragmentBaseBackButton implements NotificationsDao.DaoListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String NOTIFICATION_INTERFACE_BUNDLE_KEY = "notifications_interface_bundle_key";
    /**
     * Read in onCreate and written by newInstance, so it decides whether this instance lists
     * everything or only coupons.
     */
    public static final String NOTIFICATION_ONLY_COUPONS_BUNDLE_KEY = "notifications_only_coupons_bundle_key";

    public static final String TAB_NAME = "Notifications";

    /**
     * Key in the "near.demo.prefs" preferences; once true, the swipe hint is never offered again.
     */
    private static final String SWIPE_HINT_SHOWN ="hint_shown";

    private SwipeRefreshLayout mNotificationsSwipeRefreshLayout;
    private RecyclerViewEmptySupport mRecyclerNotifications;
    /**
     * Click positions index into this list, so it must hold the same items, in the same order, as
     * the adapter.
     */
    private List<Object> mNotifications = new ArrayList<>();

    private boolean mOnlyCoupons = false;

    private Realm mRealm;

    private View emptyView;

    private View mSwipeDismissHint;

    /**
     * Kept so a second hint is not opened over a visible one and so onDestroy can cancel it.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mOnlyCoupons = getArguments().getBoolean(NOTIFICATION_ONLY_COUPONS_BUNDLE_KEY, false);
        }

        // The Realm instance is opened once per fragment, used by every populateList query and
        // openDetail write, and closed in onDestroy.
        mRealm = Realm.getDefaultInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_notifications, container, false);

        mRecyclerNotifications = (RecyclerViewEmptySupport) fragmentLayout.findViewById(R.id.fragment_notifications_recycler);
        ItemClickSupport.addTo(mRecyclerNotifications).setOnItemClickListener(onItemClickListener);


        mNotificationsSwipeRefreshLayout = (SwipeRefreshLayout) fragmentLayout.findViewById(R.id.fragment_notifications_swipe_refresh_layout);
        mNotificationsSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeDismissHint = fragmentLayout.findViewById(R.id.fragment_notifications_swipe_hint_layout);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with deregisterListener in onDestroy, so DAO change callbacks reach this fragment
        // for its whole lifetime, including while hidden.
        NotificationsDao.registerListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        animateListAppearance();
        animateHintAppearanceIfNotOnlyCoupons();
        // The list is reloaded before showSwipeHint, because the hint decides from
        // mNotifications.size().
        populateList();

        showSwipeHint();
    }

    private void showSwipeHint() {
        if(isAdded()) {
            SharedPreferences sp = getActivity().getSharedPreferences("near.demo.prefs", Context.MODE_PRIVATE);
            // The hint appears only with at least 3 items, while the preference flag is unset and
            // no hint is open. The flag is written on dismiss, so a hint closed by the button, back
            // or an outside touch is not shown again.
            if (mNotifications.size() >= 3 && !sp.getBoolean(SWIPE_HINT_SHOWN, false) && (dialog == null || !dialog.isShowing())) {
                // The dialog is cancelable, so back or a touch outside closes it too. Every way of
                // closing it reaches the dismiss listener below.
                dialog = Pop.on(getActivity()).with().cancelable(true).layout(R.layout.swipe_dialog).show(new Pop.View() {
                    @Override
                    public void prepare(@Nullable View view) {
                        ((TextView)view.findViewById(R.id.dialog_header)).setText(R.string.swipe_hint_header);
                        ((ImageView)view.findViewById(R.id.dialog_image)).setImageResource(R.drawable.swipe_icon);
                        ((TextView)view.findViewById(R.id.button_text)).setText(R.string.dismiss_swipe_hint);
                        RelativeLayout dismissLayout = (RelativeLayout) view.findViewById(R.id.dismiss_layout);
                        // The custom button only dismisses the dialog; the preference write
                        // happens in the dismiss listener.
                        dismissLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                dismissDialog();
                            }
                        });
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(isAdded()){
                            // commit() writes synchronously, so a later showSwipeHint call already
                            // sees the flag.
                            getActivity().getSharedPreferences("near.demo.prefs", Context.MODE_PRIVATE).edit().putBoolean(SWIPE_HINT_SHOWN, true).commit();
                        }
                    }
                });
            }
        }
    }

    private void dismissDialog(){
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onHiddenChanged(boolean fragmentIsHidden) {
        super.onHiddenChanged(fragmentIsHidden);
        // Show and hide transactions do not call onResume, so the refresh steps from onResume are
        // repeated here when the fragment becomes visible.
        if(!fragmentIsHidden){
            animateListAppearance();
            animateHintAppearanceIfNotOnlyCoupons();
            populateList();
        }
    }

    private void animateListAppearance() {
    }

    private void animateHintAppearanceIfNotOnlyCoupons() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationsDao.deregisterListener(this);
        mRealm.close();
        // Closes a hint that is still showing when the fragment is destroyed.
        if(dialog != null)
            dialog.cancel();
    }

    private void populateList() {
        // Null until onCreateView has run; a DAO callback can arrive before that, and the call
        // then does nothing.
        if (mRecyclerNotifications != null) {
            mRecyclerNotifications.setEmptyView(emptyView);
            // The refresh indicator is on only while the query and adapter update run
            // synchronously on this thread.
            mNotificationsSwipeRefreshLayout.setRefreshing(true);
            if(mOnlyCoupons) {
                mNotifications = NotificationsDao.getAllLocalCoupons(mRealm);
            }else {
                // The result replaces mNotifications instead of filling it, so the adapter is
                // given the new list on every reload.
                mNotifications = NotificationsDao.getAllNotifications(mRealm);
            }
            // An existing adapter is updated in place. If that update throws, for example because
            // the adapter is not an AdapterRecyclerNotifications, a new adapter is installed
            // instead.
            if(mRecyclerNotifications.getAdapter() != null) {
                try {
                    ((AdapterRecyclerNotifications) mRecyclerNotifications.getAdapter()).updateNotifications(mNotifications);
                } catch (Exception e) {
                    initRecycler();
                }
            }else{
                initRecycler();
            }
            mNotificationsSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void initRecycler() {
        if(isAdded()) {
            // The adapter gets the application context, so it does not hold on to the activity.
            mRecyclerNotifications.setAdapter(new AdapterRecyclerNotifications(getActivity().getApplicationContext(), mNotifications));
            // Adds 6 dp of vertical spacing between rows, converted to pixels for the current
            // screen.
            mRecyclerNotifications.addItemDecoration(new VerticalSpaceItemDecoration((int) MetricUtils.convertDpToPixel(6, getActivity())));
            mRecyclerNotifications.setLayoutManager(new LinearLayoutManager(getActivity()));
            setupSwipeToDismissRecycler();
        }
    }

    private void setupSwipeToDismissRecycler() {
        /**
         * Item Touch Helper object with callback for the recycler view items
         * to enable swipe and remove actions.
         */
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                ULog.d(TAG, "onSwiped direction: " + swipeDir);
                ((ItemTouchHelperAdapter) mRecyclerNotifications.getAdapter()).onItemDismiss(viewHolder.getAdapterPosition());
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerNotifications);
    }

    /**
     * The flag is stored in the arguments bundle rather than a field, so it is restored when the
     * framework recreates the fragment.
     */
    public static FragmentNotifications newInstance(boolean onlyCoupon){
        Bundle args = new Bundle();
        args.putBoolean(NOTIFICATION_ONLY_COUPONS_BUNDLE_KEY, onlyCoupon);
        FragmentNotifications fragment = new FragmentNotifications();
        fragment.setArguments(args);
        return fragment;
    }

    private ItemClickSupport.OnItemClickListener onItemClickListener
            = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            ULog.d(TAG, "clicked item at " + position);
            // The position comes from the RecyclerView and is looked up in mNotifications, which
            // only works while both hold the same items.
            openDetail(mNotifications.get(position), position);
        }
    };

    /**
     * Every item must implement OpenNotificationInterface; it is marked opened in Realm and its
     * row redrawn before anything else happens. Content items that only carry a video send an
     * "engaged" tracking event and open the link. Simple content notifications are only marked
     * opened. Other content items, and all polls and coupons, open ActivityDetail with a type
     * string. Items of any other type are only marked opened.
     */
    private void openDetail(Object object, int position) {

        ((OpenNotificationInterface) object).setAsOpened(mRealm);

        // indexOf finds the row by object identity, which gives the same row as position while the
        // list and adapter agree.
        mRecyclerNotifications.getAdapter().notifyItemChanged(mNotifications.indexOf(object));

        if (object instanceof ContentNotificationModel) {
            trackDetailOpen("content");
            ContentNotificationModel castedObj = (ContentNotificationModel) object;
            if (ContentNotificationModel.isOnlyAVideo(castedObj)) {
                trackEngagedStatus(castedObj.getRecipeId());
                IntentUtils.openWebsite(getActivity(), castedObj.getVideo_link());
            } else {
                if (!castedObj.is_simple_notification()) {
                    openDetailActivity(castedObj.getPrimary_key(), castedObj.getRecipeId(), "content_notification", position);
                }
            }
        } else if (object instanceof PollNotificationModel) {
            trackDetailOpen("poll");
            PollNotificationModel castedObj = (PollNotificationModel) object;
            openDetailActivity(castedObj.getPrimary_key(), castedObj.getRecipeId(), "poll_notification", position);
        } else if (object instanceof CouponNotificationModel) {
            trackDetailOpen("coupon");
            CouponNotificationModel castedObj = (CouponNotificationModel) object;
            openDetailActivity(castedObj.getPrimary_key(), castedObj.getRecipeId(), "coupon_notification", position);
        }
    }

    /**
     * Sends an analytics event with category "detail" and the notification kind, such as "poll",
     * as its action.
     */
    private void trackDetailOpen(String status) {
        // track detail opened event
        ((App) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("detail")
                .setAction(status)
                .build());
    }

    private void trackEngagedStatus(String recipeId) {
        try {
            // A JSONException here is only printed, so the video link still opens if tracking
            // fails.
            Recipe.sendTracking(getActivity().getApplicationContext(), recipeId, "engaged");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the notification's primary key, its recipe id, its list position and a type string
     * that tells ActivityDetail which model to load.
     */
    private void openDetailActivity(String pKey, String recipeId, String type, int position){
        Intent intent = new Intent(getActivity(), ActivityDetail.class);
        intent.putExtra("type", type);
        intent.putExtra("notification_id", pKey);
        intent.putExtra("position", position);
        intent.putExtra("recipe_id", recipeId);
        startActivity(intent);
    }

    /**
     * The notification type is ignored; any change reloads the whole list. The DAO may call from
     * another thread, so the UI work is posted to the main looper.
     */
    @Override
    public void onDataChanged(int notificationType) {
        if (isAdded()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    populateList();
                    showSwipeHint();
                }
            });
        }
    }

    /**
     * Three cases: without a manager the indicator is simply stopped; in coupon mode the coupons
     * are downloaded and stored; otherwise the recipes are refreshed and syncListener stops the
     * indicator.
     */
    @Override
    public void onRefresh() {
        JalveZoManager jalveZoManager = ((App) getActivity().getApplication()).getJalveZoManager();
        if (jalveZoManager == null) {
            mNotificationsSwipeRefreshLayout.setRefreshing(false);
        }else if (mOnlyCoupons) {
            if (jalveZoManager != null)
                jalveZoManager.getCoupons(new CouponListener() {
                    @Override
                    public void onCouponsDownloaded(List<Coupon> coupons) {
                        // The download callback may run on a different thread than mRealm, so it
                        // opens and closes its own Realm instance for the write.
                        Realm realm = Realm.getDefaultInstance();
                        NotificationsDao.refreshCoupons(realm, coupons);
                        realm.close();
                        mNotificationsSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onCouponDownloadError(String s) {
                        // On a download error only the indicator is stopped; nothing is shown to
                        // the user.
                        mNotificationsSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            return;
        } else {
            if (jalveZoManager != null) jalveZoManager
                    .refreshConfigs(syncListener);
            return;
        }
    }

    /**
     * Stops the pull-to-refresh indicator and toasts the outcome, but only while attached, because
     * the callback can arrive after the fragment has left its activity.
     */
    private RecipeRefreshListener syncListener = new RecipeRefreshListener() {
        @Override
        public void onRecipesRefresh() {
            if (isAdded()) {
                UToast.show(getActivity(), R.string.sync_success_toast);
                mNotificationsSwipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onRecipesRefreshFail(int i) {
            if (isAdded()) {
                UToast.show(getActivity(), R.string.sync_failed_toast);
                mNotificationsSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

}
