// Stand-in for io.fabric.sdk.android.Fabric, written for this project: the crash reporting service
// is not rebuilt, so with() only keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    public static void with(Context context, Kit... kitsToStart) {
        kits.clear();
        kits.addAll(Arrays.asList(kitsToStart));
    }
}
