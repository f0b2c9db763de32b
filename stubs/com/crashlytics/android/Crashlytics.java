// Stand-in for com.crashlytics.android.Crashlytics, written for this project: a Fabric kit with no
// reporting behind it.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
