/*
 * Tests the QR scan screen by feeding generated QR bitmaps straight to its QRCodeReaderView.
 * startScanner sets whether the device has a camera and then builds ActivityScan. The controller
 * it stores is destroyed after each test. The tests check three outcomes: a profile created with
 * the code and the notifications opened; scanning resuming while offline or after the back end
 * refuses the app token; and a toast when there is no camera.
 */
package com.jalvezo.appdemo.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.activities.ActivityNotifications;
import com.jalvezo.appdemo.activities.ActivityScan;

import net.glxn.qrgen.android.QRCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;
import it.near.sdk.GlobalState;
import it.near.sdk.Operation.JalveZoUserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A QR code read by the scanner creates a profile holding the code and opens the
 * notifications; offline or refused, scanning resumes; without a camera, a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentScanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startScanner, which every test calls, so tearDown always has a controller to destroy.
     */
    private ActivityController<ActivityScan> controller;

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so the scan activity doesn't outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * The device's camera (Robolectric's device has none) and the scan screen.
     */
    private QRCodeReaderView startScanner(boolean camera) {
        // Set before the activity is built so the screen sees the camera feature as it starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        controller = Robolectric.buildActivity(ActivityScan.class).setup();
        // The reader view the tests feed frames to.
        return (QRCodeReaderView) controller.get().findViewById(R.id.qrdecoderview);
    }

    @Test
    public void readCodeCreatesProfileWithCodeAndOpensNotifications() throws Exception {
        QRCodeReaderView reader = startScanner(true);
        // Feeds the scanner the QR bitmap generated from "visitor-4711" as one preview frame.
        reader.onPreviewFrame(QRCode.from("visitor-4711").bitmap());

        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        Host.waitFor("notifications opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityNotifications.class.getName(), next.getComponent().getClassName());
        // The id the profile creation stored.
        String profileId = JalveZoUserProfile.getProfileId(app);
        // The scanned text was saved on the back end under QR_FIELD_NAME for the new profile.
        assertEquals("visitor-4711", BackEnd.getUserData(profileId).get(App.QR_FIELD_NAME));
        assertTrue(app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("logged_in", false));
        // Once a code was read and the screen moved on, the camera preview is stopped.
        assertFalse(reader.getCameraManager().isPreviewing());
    }

    @Test
    public void offlineOrRefusedScanningResumes() throws Exception {
        QRCodeReaderView reader = startScanner(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored for the second half.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        reader.onPreviewFrame(QRCode.from("visitor-offline").bitmap());
        assertEquals(app.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        // While offline the preview keeps running and no profile is made.
        assertTrue(reader.getCameraManager().isPreviewing());
        assertNull(JalveZoUserProfile.getProfileId(app));

        // Back online, the back end refuses an app token it doesn't know.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Profile requests made after this carry a token the back end refuses.
        GlobalState.getInstance(app).setAppToken("revoked-token");
        reader.onPreviewFrame(QRCode.from("visitor-refused").bitmap());
        // The preview stops while the request is pending.
        assertFalse(reader.getCameraManager().isPreviewing());
        // It resumes once the refusal comes back.
        Host.waitFor("scanning resumed", () -> reader.getCameraManager().isPreviewing());
        assertNull(JalveZoUserProfile.getProfileId(app));
        // A refused scan opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noCameraShowsToast() {
        startScanner(false);
        // With no camera the screen only shows the error toast.
        assertEquals(app.getString(R.string.scan_camera_error), ShadowToast.getTextOfLatestToast());
    }
}
