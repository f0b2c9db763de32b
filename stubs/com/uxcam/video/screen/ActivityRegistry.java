// Stand-in for com.uxcam.video.screen.ActivityRegistry, written for this project: the activities
// started and not yet stopped, as SessionTracker and ActivityLifecycleTracker report them.
package com.uxcam.video.screen;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistry {

    public static final List<Activity> activities = new ArrayList<>();
}
