// Stand-in for the QR reader's com.google.zxing.client.android.camera.open.CameraManager, written
// for this project: the camera is a device, so this only keeps whether the preview runs and
// reports a missing camera.
package com.google.zxing.client.android.camera.open;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraManager {

    private final Context context;
    private final Runnable cameraNotFoundCallback;
    private boolean previewing;

    /**
     * cameraNotFoundCallback runs when startPreview finds no camera on the device.
     */
    public CameraManager(Context context, Runnable cameraNotFoundCallback) {
        this.context = context;
        this.cameraNotFoundCallback = cameraNotFoundCallback;
    }

    public void startPreview() {
        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            previewing = false;
            cameraNotFoundCallback.run();
            return;
        }
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }
}
