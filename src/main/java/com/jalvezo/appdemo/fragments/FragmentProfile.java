/*
 * Offers two choices on a profile tutorial screen. Creating a profile opens ActivityProfile, and
 * skipping records "profile_visited" in the shared preferences and asks the host
 * ActivityNotifications to switch to its empty layout. The host activity must be an
 * ActivityNotifications, or the skip path fails on the cast.
 */
package com.jalvezo.appdemo.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.activities.ActivityNotifications;
import com.jalvezo.appdemo.activities.ActivityProfile;

import ralrotra.it.common.fragments.FragmentBaseBackButton;

public class FragmentProfile extends FragmentBaseBackButton {

    RelativeLayout createLayout;
    RelativeLayout skipLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentLayout = inflater.inflate(R.layout.profile_tutorial_fragment, container, false);

        createLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.create_profile_layout);
        skipLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.skip_profile_layout);

        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createProfile();
            }
        });

        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipProfile();
            }
        });

        return fragmentLayout;
    }

    private void skipProfile() {
        setProfileSkipped();
    }

    private void setProfileSkipped() {
        SharedPreferences sp = getActivity().getSharedPreferences("near.demo.prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is already stored when the host rebuilds its
        // layout on the next line.
        sp.edit().putBoolean("profile_visited", true).commit();
        ((ActivityNotifications)getActivity()).setUpEmptyLayout();
    }

    /**
     * Leaves the skip flag untouched, so the tutorial choice stays open until ActivityProfile
     * changes the state.
     */
    private void createProfile() {
        Intent intent = new Intent(getActivity(), ActivityProfile.class);
        startActivity(intent);
    }


    /**
     * Takes no arguments, so every instance starts in the same state.
     */
    public static FragmentProfile newInstance() {
        FragmentProfile fragment = new FragmentProfile();
        return fragment;
    }

}
