/*
 * Screen showing whether the device is broadcasting its saved beacon, and keeping that broadcast
 * in step with the Bluetooth adapter. The fragment registers itself with BeaconEmitterManager as
 * the EmitterInterface listener, so the manager's start, stop and error callbacks flip mIsActive
 * and redraw the views. A receiver for adapter state changes stops emission when Bluetooth turns
 * off and restarts it from the saved beacon when it turns on. Lifecycle order matters: the
 * receiver is registered in onCreate, the manager created in onActivityCreated, emission started
 * in onResume, and both undone in onDestroy.
 */
package com.jalvezo.appdemo.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.interfaces.EmitterInterface;
import com.jalvezo.appdemo.managers.BeaconEmitterManager;

import io.realm.Realm;

import ralrotra.it.common.fragments.FragmentBaseBackButton;
import ralrotra.it.common.views.ImageViewSquareWidth;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class BeaconEmitterFragment extends FragmentBaseBackButton implements EmitterInterface {

    private static final String EMITTER_INTERFACE_BUNDLE_KEY = "emitter_interface_bundle_key";
    /**
     * writeToParcel stores nothing, so unparceling ignores the Parcel and returns a brand new
     * fragment with default state.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public BeaconEmitterFragment createFromParcel(Parcel in) {
            return new BeaconEmitterFragment();
        }

        @Override
        public BeaconEmitterFragment[] newArray(int size) {
            return new BeaconEmitterFragment[size];
        }
    };

    private ImageViewSquareWidth mImgEmitter;
    private PulsatorLayout mPulsatorLayout;
    private TextView mTxtBroadcasting;
    /**
     * Read from the arguments in onCreate; stays null when newInstance was given null.
     */
    private EmitterInterface mEmitterInterface = null;
    /**
     * Mirrors the last manager callback, so the views are redrawn only on a real on/off
     * transition.
     */
    private boolean mIsActive = false;

    private BroadcastReceiver btChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as -1 and matches neither branch; intermediate turning-on
                // and turning-off states are also ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        == BluetoothAdapter.STATE_OFF) {
                    if (BeaconEmitterManager.getInstance() != null) {
                        BeaconEmitterManager.getInstance().stopEmit();
                    }
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        == BluetoothAdapter.STATE_ON) {
                    if (BeaconEmitterManager.getInstance() != null) {
                        // Restarting reloads the saved beacon through a newly obtained default
                        // Realm instance.
                        BeaconEmitterManager.getInstance().startEmitSavedBeacon(Realm.getDefaultInstance());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key exists only when newInstance received a non-null interface.
        if (getArguments() != null &&
                getArguments().containsKey(EMITTER_INTERFACE_BUNDLE_KEY)) {
            mEmitterInterface = getArguments().getParcelable(EMITTER_INTERFACE_BUNDLE_KEY);
        }
        // Uses getActivity(), so the fragment must already be attached when onCreate runs.
        registerBTCallbacks();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_beacon_emitter, container, false);
        mImgEmitter = (ImageViewSquareWidth) fragmentLayout.findViewById(R.id.fragment_beacon_emitter_img);
        mTxtBroadcasting = (TextView) fragmentLayout.findViewById(R.id.fragment_beacon_emitter_text);
        mPulsatorLayout = (PulsatorLayout) fragmentLayout.findViewById(R.id.fragment_beacon_emitter_pulse_layout);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates the manager with this fragment as listener before onResume; until then
        // startEmitter does nothing because hasInstance() is false.
        BeaconEmitterManager.createInstance(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        startEmitter();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets stopEmitter still run.
        try {
            getActivity().unregisterReceiver(btChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        stopEmitter();
    }

    private void startEmitter() {
        // Skipped while already emitting, so each resume does not restart a running broadcast.
        if (BeaconEmitterManager.hasInstance()
                && !BeaconEmitterManager.getInstance().isEmitting()) {
            Realm backgroundRealm = Realm.getDefaultInstance();
            BeaconEmitterManager.getInstance().startEmitSavedBeacon(backgroundRealm);
        }
    }

    private void stopEmitter() {
        if (BeaconEmitterManager.hasInstance()) {
            BeaconEmitterManager.getInstance().stopEmit();
        }
    }

    /**
     * Single place mapping mIsActive onto the views: caption visibility, image activated state and
     * the pulse animation.
     */
    private void onBeaconEmitterStateChanged() {

        mTxtBroadcasting.setVisibility(mIsActive ? View.VISIBLE : View.GONE);
        mImgEmitter.setActivated(mIsActive);

        if (mIsActive) {
            mPulsatorLayout.start();
        } else {
            mPulsatorLayout.stop();
        }
    }

    public static BeaconEmitterFragment newInstance(@Nullable EmitterInterface emitterInterface) {
        Bundle args = new Bundle();

        if (emitterInterface != null) {
            args.putParcelable(EMITTER_INTERFACE_BUNDLE_KEY, emitterInterface);
        }
        BeaconEmitterFragment fragment = new BeaconEmitterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEmitStart() {
        // A repeated start callback while already active is a no-op.
        if (!mIsActive) {
            mIsActive = true;
            onBeaconEmitterStateChanged();
        }
    }

    @Override
    public void onEmitStop() {
        if (mIsActive) {
            mIsActive = false;
            onBeaconEmitterStateChanged();
        }
    }


    /**
     * An error is handled like a stop: the views switch to the inactive state.
     */
    @Override
    public void onEmitError(String error) {
        if (mIsActive) {
            mIsActive = false;
            onBeaconEmitterStateChanged();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Listens only for BluetoothAdapter.ACTION_STATE_CHANGED broadcasts.
     */
    private void registerBTCallbacks() {
        getActivity().registerReceiver(btChangeReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
