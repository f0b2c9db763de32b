/*
 * Shows an empty-notifications screen whose sync area, when tapped, sends a "sdk"/"sync" analytics
 * event and asks the app's JalveZoManager to refresh its recipe configuration. The refresh result
 * comes back through syncListener, which shows a success or failure toast only while the fragment
 * is still attached.
 */
package com.jalvezo.appdemo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.R;

import it.near.sdk.Recipes.RecipeRefreshListener;

import ralrotra.it.common.fragments.FragmentBaseBackButton;
import ralrotra.it.common.utils.UToast;

/**
 * Empty-state fragment that offers a manual sync of the recipes.
 */
public class FragmentNoNotifications extends FragmentBaseBackButton {

    RelativeLayout syncLayout;

    public FragmentNoNotifications() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentLayout = inflater.inflate(R.layout.fragment_no_notification, container, false);

        // The layout must contain a RelativeLayout with id sync_layout, or the listener setup on
        // the next statement fails.
        syncLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.sync_layout);

        // Each tap logs the analytics event first and then starts a refresh, so repeated taps
        // start repeated refreshes.
        syncLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // track sync clicked event
                ((App) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("sdk")
                        .setAction("sync")
                        .build());

                ((App) getActivity().getApplication()).getJalveZoManager().refreshConfigs(syncListener);
            }
        });
        return fragmentLayout;
    }


    /**
     * The refresh completes asynchronously, so the listener may run after the fragment has left
     * its activity.
     */
    private RecipeRefreshListener syncListener = new RecipeRefreshListener() {
        @Override
        public void onRecipesRefresh() {
            // Without this check getActivity() could be null once the fragment is detached, and
            // showing the toast would fail.
            if (isAdded()) {
                UToast.show(getActivity(), R.string.sync_success_toast);
            }
        }

        @Override
        public void onRecipesRefreshFail(int statusCode) {
            if (isAdded()) {
                UToast.show(getActivity(), R.string.sync_failed_toast);
            }
        }
    };

    /**
     * Takes no arguments, so every instance starts in the same state.
     */
    public static FragmentNoNotifications newInstance() {
        FragmentNoNotifications fragment = new FragmentNoNotifications();
        return fragment;
    }


}
