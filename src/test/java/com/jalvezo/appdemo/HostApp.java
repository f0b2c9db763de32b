package com.jalvezo.appdemo;

import android.Manifest;

import backend.BackEnd;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part before App starts: the back-end stand-in serves on this machine, and the
 * permissions the manifest asks for are granted, as the installer grants them to this targetSdk 22
 * app.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        BackEnd.start();
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        super.onCreate();
    }
}
