/*
 * Entry screen with two buttons: one opens ActivityScan, the other BeaconEmitterActivity. On the
 * first resume it checks the coarse location and camera permissions, setting mButtonsEnabled when
 * both are granted and otherwise showing a permission view. Button listeners are attached in
 * onCreateView and reattached in onStart and onResume. Because the same listener objects are
 * reused each time, reattaching changes nothing.
 */
package com.jalvezo.appdemo.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.activities.ActivityScan;
import com.jalvezo.appdemo.activities.BeaconEmitterActivity;

import ralrotra.it.common.utils.MetricUtils;
import ralrotra.it.common.utils.ULog;

public class FragmentModeChoice extends Fragment {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int DEMO_PERMISSIONS_CODE = 100;

    private View mRootView;
    private View mButtonBeaconDisabled;
    private View mPermissionView;
    /**
     * Set to true when both permissions are found granted, or when the first permission-request
     * result is granted.
     */
    private boolean mButtonsEnabled = false;


    /**
     * Limits the permission check to the first resume of this fragment instance.
     */
    private boolean mPermissionsAlreadyAsked = false;

    private View.OnClickListener demoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        getActivity().startActivity(new Intent(getActivity(), ActivityScan.class));
        }
    };

    private View.OnClickListener beaconClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(getActivity(),
                            BeaconEmitterActivity.class));
                }
            };

    @Override
    public void onResume() {
        super.onResume();

        if (!mPermissionsAlreadyAsked) {
            askDemoPermissions();
            mPermissionsAlreadyAsked = true;
        }
        setUpDemoButton();
        setUpBeaconButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_mode_choice, container, false);
        mPermissionView = mRootView.findViewById(R.id.fragment_mode_choice_permission_view);

        ULog.wtf("FragmentModeChoice", "onCreate called");

        setUpDemoButton();

        setUpBeaconButton();

        return mRootView;
    }

    /**
     * On API 21 and above, while attached, raises the upper permission layout by 4dp converted to
     * pixels.
     */
    private void setUpElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isAdded() &&
                getActivity() != null) {
            View upperLayout = mRootView.findViewById(R.id.permissions_localisation_upper_layout);
            upperLayout.setElevation(MetricUtils.convertDpToPixel(4f, getActivity()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case DEMO_PERMISSIONS_CODE:
                // Only the first result is examined. An empty result array, as from a cancelled
                // request, leaves the flag unchanged.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mButtonsEnabled = true;
                }
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setUpBeaconButton();
    }

    private void askDemoPermissions() {
        // The guard avoids touching a null activity when the fragment is detached.
        if (isAdded() && getActivity() != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    ) {
                mButtonsEnabled = true;
            } else {
                // With either permission missing, the permission view is made visible.
                mPermissionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Safe to repeat, since it reattaches the same listener each time.
     */
    private void setUpDemoButton() {
            View demoButtonView = mRootView.findViewById(R.id.choice_button_demo);
            demoButtonView.setOnClickListener(demoClickListener);
    }

    private void setUpBeaconButton() {
        View beaconButton = mRootView.findViewById(R.id.choice_button_beacon);
        beaconButton.setOnClickListener(beaconClickListener);
    }
}
