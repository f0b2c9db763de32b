/*
 * Runs one shared BLE beacon advertiser through AltBeacon's BeaconTransmitter and reports start,
 * stop and errors to an EmitterInterface listener. The single instance is made by createInstance
 * or getOrCreateInstance, and any previous instance is terminated first. startEmit checks device
 * support, stops any running transmitter, builds a beacon from uuid, major and minor, and starts
 * advertising with this object as the callback. mIsEmitting becomes true only when onStartSuccess
 * fires, and false on stop or any error. startEmitSavedBeacon reads the saved configuration from
 * Realm and then calls startEmit.
 */
package com.jalvezo.appdemo.managers;

import android.annotation.SuppressLint;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.dao.BeaconConfigurationDao;
import com.jalvezo.appdemo.db.models.BeaconConfigurationModel;
import com.jalvezo.appdemo.interfaces.EmitterInterface;

import io.realm.Realm;

import java.util.List;

import ralrotra.it.common.db.BaseDao;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

@SuppressLint("NewApi")
public class BeaconEmitterManager extends AdvertiseCallback {

    // singleton pattern
    private static BeaconEmitterManager sBeaconEmitterManagerInstance;
    // members
    private Context mContext;
    /**
     * Null after terminateInstance. Each listener helper checks for null, so later events are
     * silently dropped.
     */
    private EmitterInterface mListener;
    /**
     * Changed only by listenerStart, listenerStop and listenerError. It turns true only after the
     * advertiser reports success, not when startEmit is called.
     */
    private boolean mIsEmitting = false;
    private BeaconTransmitter mBeaconTransmitter;
    private Beacon mCurrentlyEmittingBeacon;
    /*
     * Default values for beacon emission.
     */
    public static final String EMITTER_DEFAULT_BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    /**
     * Manufacturer code passed to Beacon.Builder for every emitted beacon.
     */
    public static final int EMITTER_DEFAULT_PRODUCER = 0x4C;
    /**
     * Transmit power in dBm used by the three-argument startEmit.
     */
    public static final int EMITTER_DEFAULT_POWER_LEVEL = -20;




    /**
     * The old instance's terminateInstance stops its advertising, so its listener gets onEmitStop
     * if it had a transmitter, before the reference is replaced.
     */
    public static void createInstance(Context context, EmitterInterface listener) {
        // make sure current instance is terminated
        if (sBeaconEmitterManagerInstance != null)
            sBeaconEmitterManagerInstance.terminateInstance();

        sBeaconEmitterManagerInstance = new BeaconEmitterManager(context, listener);
    }

    public static boolean canDeviceActAsEmitter(Context context) {

        // SUPPORTED is the only code treated as supported.
        return (BeaconTransmitter.checkTransmissionSupported(context) == BeaconTransmitter.SUPPORTED ? true : false);
    }

    public static String whyCantActAsEmitter(Context context) {

        String reason = null;

        // NOT_SUPPORTED_MIN_SDK and NOT_SUPPORTED_BLE share the min-SDK message.
        // NOT_SUPPORTED_MULTIPLE_ADVERTISEMENTS and unknown codes get the generic message. Null is
        // returned only for SUPPORTED.
        switch (BeaconTransmitter.checkTransmissionSupported(context)) {

            case BeaconTransmitter.SUPPORTED:
                reason = null;
                break;
            case BeaconTransmitter.NOT_SUPPORTED_MIN_SDK:
                reason = context.getString(R.string.fragment_beacon_emitter_error_not_supported_min_sdk);
                break;
            case BeaconTransmitter.NOT_SUPPORTED_BLE:
                reason = context.getString(R.string.fragment_beacon_emitter_error_not_supported_min_sdk);
                break;
            case BeaconTransmitter.NOT_SUPPORTED_CANNOT_GET_ADVERTISER:
                reason = context.getString(R.string.fragment_beacon_emitter_error_advertiser_not_available);
                break;
            case BeaconTransmitter.NOT_SUPPORTED_CANNOT_GET_ADVERTISER_MULTIPLE_ADVERTISEMENTS:
                reason = context.getString(R.string.fragment_beacon_emitter_error_multiple_advertisements);
                break;
            default:
                reason = context.getString(R.string.fragment_beacon_emitter_error_unknown);
                break;
        }

        return reason;
    }





    public static boolean hasInstance() {
        return (sBeaconEmitterManagerInstance != null);
    }

    @Nullable
    public static BeaconEmitterManager getInstance() {

        return sBeaconEmitterManagerInstance;
    }

    /**
     * When an instance already exists, it is returned unchanged and the given context and listener
     * are ignored.
     */
    public static BeaconEmitterManager getOrCreateInstance(Context context, EmitterInterface listener) {
        if (!BeaconEmitterManager.hasInstance())
            createInstance(context, listener);
        return getInstance();
    }

    /**
     * Unlike terminateInstance, this also clears the static reference, so hasInstance returns
     * false afterwards.
     */
    public static void terminate() {

        if (sBeaconEmitterManagerInstance != null) {
            sBeaconEmitterManagerInstance.terminateInstance();
            sBeaconEmitterManagerInstance = null;
        }
    }


    private BeaconEmitterManager(@NonNull Context context, EmitterInterface listener) {
        mListener = listener;
        mContext = context;
    }

    /**
     * Failures are reported through the listener rather than thrown. An invalid Realm and a
     * missing saved configuration each produce their own message.
     */
    public void startEmitSavedBeacon(Realm realm){

        if (BaseDao.isRealmInstanceValid(realm)) {
            BeaconConfigurationModel beaconConfiguration = BeaconConfigurationDao.getBeaconConfiguration(realm);

            if (beaconConfiguration == null) {
                listenerError(mContext.getString(R.string.fragment_beacon_emitter_error_beacon_configuration_not_saved));
            } else {
                // The saved uuid, major and minor go through the default power level with no data
                // fields.
                startEmit(beaconConfiguration.getUuid(), beaconConfiguration.getMajor(), beaconConfiguration.getMinor());
            }
        } else {
            listenerError(mContext.getString(R.string.fragment_beacon_emitter_error_getting_beacon_configuration));
        }

    }

    public void startEmit(String uuid, String major, String minor){

        startEmit(uuid, major, minor, BeaconEmitterManager.EMITTER_DEFAULT_POWER_LEVEL, null);
    }

    /**
     * Support is checked first, so an unsupported device gets a reason and nothing is created. Any
     * exception while building the beacon, parser or transmitter (e.g. a malformed uuid) is
     * reported as invalid beacon data.
     */
    public void startEmit(@NonNull String uuid, @NonNull String major, @NonNull String minor, int txPowerLev, @Nullable List<Long> dataFields) {

        String reason;

        if ((reason = whyCantActAsEmitter(mContext)) != null) {
            listenerError(reason);
            return;
        }

        // The field is overwritten below with a new transmitter, so the old one is stopped here
        // first.
        if (mBeaconTransmitter != null) {
            // stop any current transmission
            mBeaconTransmitter.stopAdvertising();
        }

        try {

            mCurrentlyEmittingBeacon = new Beacon.Builder()
                    .setId1(uuid)
                    .setId2(major)
                    .setId3(minor)
                    .setManufacturer(BeaconEmitterManager.EMITTER_DEFAULT_PRODUCER) // The beacon BLE manufacturer
                    .setTxPower(txPowerLev) // Power at 1m from beacon dBm
                    .build();

            BeaconParser parser = new BeaconParser().setBeaconLayout(BeaconEmitterManager.EMITTER_DEFAULT_BEACON_LAYOUT);

            // configure beaconTransmitter
            mBeaconTransmitter = new BeaconTransmitter(mContext, parser);

            // check OS requirements to broadcast
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The result arrives later through onStartSuccess or onStartFailure, not through a
                // return value.
                mBeaconTransmitter.startAdvertising(mCurrentlyEmittingBeacon, this);
            } else {
                listenerError(mContext.getString(R.string.fragment_beacon_emitter_error_not_supported_min_sdk));
            }
        } catch (Exception ex) {
            listenerError(mContext.getString(R.string.fragment_beacon_emitter_error_beacon_data_not_valid));
        }
    }


    public boolean isEmitting() {

        return this.mIsEmitting;
    }

    /**
     * The listener is told about a stop only if a transmitter exists. Before any startEmit this
     * does nothing. The transmitter is kept, so repeated calls notify again each time.
     */
    public void stopEmit() {

        if (mCurrentlyEmittingBeacon != null)
            mCurrentlyEmittingBeacon = null;

        if (mBeaconTransmitter != null) {
            mBeaconTransmitter.stopAdvertising();
            listenerStop();
        }
    }

    private void listenerStart(){

        if (mListener != null)
            mListener.onEmitStart();
        mIsEmitting = true;
    }

    private void listenerStop(){

        if(mListener != null)
            mListener.onEmitStop();
        mIsEmitting = false;
    }

    private void listenerError(String reason){

        if(mListener != null)
            mListener.onEmitError(reason);
        mIsEmitting = false;
    }

    /**
     * Afterwards the listener is null, so callbacks go unreported, and the next startEmit creates
     * a fresh transmitter.
     */
    public void terminateInstance(){

        this.stopEmit();

        mBeaconTransmitter = null;
        mListener = null;
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {

        listenerStart();
    }

    @Override
    public void onStartFailure(int errorCode) {

        // errorCode is not used. The message comes from re-running the support check, which
        // returns null when the device reports SUPPORTED.
        listenerError(whyCantActAsEmitter(mContext));
    }
}
