/*
 * Read-only screen showing whether the beacon emitter is broadcasting and the stored beacon's
 * UUID, major and minor values. The broadcasting flag is taken once in onCreate and not refreshed
 * afterwards. The configuration is loaded from Realm in onActivityCreated. onResume applies both
 * to the views, or shows a toast when no configuration is stored.
 */
package com.jalvezo.appdemo.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.dao.BeaconConfigurationDao;
import com.jalvezo.appdemo.db.models.BeaconConfigurationModel;
import com.jalvezo.appdemo.managers.BeaconEmitterManager;

import io.realm.Realm;

import ralrotra.it.common.fragments.FragmentBaseBackButton;

public class FragmentBeaconEmitterInfo extends FragmentBaseBackButton {

    private ImageView mImgEmitter;
    private TextView mTxtBroadcasting;

    private TextView mTxtUuid;
    private TextView mTxtMajor;
    private TextView mTxtMinor;

    private boolean mIsEmitting;
    private BeaconConfigurationModel mBeaconConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 21 broadcasting is always treated as off; hasInstance is checked first so
        // getInstance is never called before the manager exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mIsEmitting =
                    BeaconEmitterManager.hasInstance() && BeaconEmitterManager.getInstance().isEmitting();
        } else {
            mIsEmitting = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_beacon_emitter_info,
                container, false);
        mImgEmitter = (ImageView) fragmentLayout.findViewById(R.id.fragment_beacon_emitter_info_broadcasting_image);
        mTxtBroadcasting = (TextView) fragmentLayout.findViewById(R.id.fragment_beacon_emitter_info_broadcasting_text);
        mTxtUuid = (TextView) fragmentLayout.findViewById(R.id.fragment_beacon_emitter_info_uuid);
        mTxtMajor = (TextView) fragmentLayout.findViewById(R.id.fragment_beacon_emitter_info_major);
        mTxtMinor = (TextView) fragmentLayout.findViewById(R.id.fragment_beacon_emitter_info_minor);
        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // May return null when nothing is stored, which onResume handles with a toast.
        mBeaconConfiguration = BeaconConfigurationDao.getBeaconConfiguration(Realm.getDefaultInstance());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Safe here because onCreateView has already bound the views before onResume.
        setupBroadcastingLayout();

        if (mBeaconConfiguration != null) {
            setupConfigurationViews();
        } else {
            downloadBeaconConfiguration();
        }
    }

    private void setupBroadcastingLayout() {
        mImgEmitter.setActivated(mIsEmitting);
        mTxtBroadcasting.setVisibility(mIsEmitting ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows only the data-not-available toast; nothing is fetched here.
     */
    private void downloadBeaconConfiguration() {
        showToast(getString(R.string.bt_data_not_available));
    }

    private void setupConfigurationViews() {
        mTxtUuid.setText(mBeaconConfiguration.getUuid());
        mTxtMajor.setText(mBeaconConfiguration.getMajor());
        mTxtMinor.setText(mBeaconConfiguration.getMinor());
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static FragmentBeaconEmitterInfo newInstance() {
        Bundle args = new Bundle();

        FragmentBeaconEmitterInfo fragment = new FragmentBeaconEmitterInfo();
        fragment.setArguments(args);
        return fragment;
    }
}
