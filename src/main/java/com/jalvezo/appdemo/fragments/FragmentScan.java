/*
 * Runs a QR code camera preview between onResume and onPause and plays a tutorial animation next
 * to it. A decoded code stops the preview, checks connectivity, asks the SDK for a new profile,
 * and then saves the scanned text as user data under a fixed key. On success it resets the
 * profile-visited state, marks the user as logged in, and restarts ActivityNotifications as a
 * fresh task. Every failure path restarts the preview so another code can be scanned.
 */
package com.jalvezo.appdemo.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.client.android.camera.open.CameraManager;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.activities.ActivityNotifications;
import com.jalvezo.appdemo.activities.ActivityProfile;

import it.near.sdk.Operation.JalveZoUserProfile;
import it.near.sdk.Operation.ProfileCreationListener;
import it.near.sdk.Operation.UserDataNotifier;

import ralrotra.it.common.fragments.FragmentBaseBackButton;
import ralrotra.it.common.utils.ULog;
import ralrotra.it.common.utils.UToast;

/**
 * Fragment containing a qr code scanner; the scanned text is stored as
 * user data on a newly created profile.
 */
public class FragmentScan extends FragmentBaseBackButton implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Taken from the reader view in onCreateView, so it must be set before onResume and onPause
     * use it.
     */
    private CameraManager mCameraManager;
    private View mRootView;

    public static FragmentScan getInstance() {
        FragmentScan fragment = new FragmentScan();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_scan, container, false);

        setUpTutorialGif();

        setUpCameraManager();

        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        showActionBar();
        setTitle(R.string.qrscan_title);


        mCameraManager.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();

        mCameraManager.stopPreview();
    }

    @Override
    public void onQRCodeRead(final String profileToken, PointF[] points) {
        // Stopping the preview first keeps further reads from starting overlapping profile
        // requests while the asynchronous calls run.
        mCameraManager.stopPreview();

        // When there is no network the scan is rejected right away and the preview resumes for
        // another attempt.
        if (!isNetworkAvailable()) {
            UToast.show(getActivity(), R.string.offline);
            mCameraManager.startPreview();
            return;
        }
        // The application context is captured because the SDK callbacks may run after this
        // fragment or its activity is gone.
        final Context appContext = getActivity().getApplicationContext();
        JalveZoUserProfile.createNewProfile(appContext, new ProfileCreationListener() {
            @Override
            public void onProfileCreated(boolean isNewProfile, String profileId) {
                // The scanned text is the value, stored under a fixed user-data key on the newly
                // created profile.
                JalveZoUserProfile.setUserData(appContext, "c9a27f56-daa0-4966-9211-48528da14058", profileToken, new UserDataNotifier() {
                    @Override
                    public void onDataCreated() {
                        ActivityProfile.resetProfileVisited(appContext);
                        // commit() stores "logged_in" synchronously, before the next activity
                        // starts and reads the preferences.
                        appContext.getSharedPreferences("near.demo.prefs", Context.MODE_PRIVATE).edit().putBoolean("logged_in", true).commit();

                        Intent i = new Intent(appContext, ActivityNotifications.class);
                        // NEW_TASK is required when starting from an application context, and
                        // CLEAR_TASK removes the existing task so back does not return to the
                        // scanner.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        appContext.startActivity(i);
                    }

                    @Override
                    public void onDataNotSetError(String error) {
                        // The SDK's error text is shown as it is, and scanning resumes.
                        UToast.show(appContext, error);
                        mCameraManager.startPreview();
                    }
                });

            }

            @Override
            public void onProfileCreationError(String error) {
                // The error text is not shown; only the preview is restarted.
                ULog.wtf(TAG, "Profile Error");
                mCameraManager.startPreview();
            }
        });


    }

    /**
     * Called for frames without a readable code; such frames are ignored.
     */
    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    public void cameraNotFound() {
        // Camera errors can arrive when the fragment is not attached, and a toast then needs a
        // missing activity.
        if (getActivity() != null && isAdded()) {
            UToast.show(getActivity(), getString(R.string.scan_camera_error), false);
        }
    }

    private void setUpCameraManager() {
        QRCodeReaderView mQRCodeReaderView = (QRCodeReaderView) mRootView.findViewById(R.id.qrdecoderview);
        mQRCodeReaderView.setOnQRCodeReadListener(this);
        mCameraManager = mQRCodeReaderView.getCameraManager();
    }

    private void setUpTutorialGif() {
        ImageView imageView = (ImageView) mRootView.findViewById(R.id.scan_tutorial_img);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
        // Glide is bound to this fragment's lifecycle, and the drawable target plays the animated
        // resource in the image view.
        Glide.with(this).load(R.drawable.animazioneqr_v2).into(imageViewTarget);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
