/*
 * Drives one launch with Robolectric's activity controllers and paused main-looper clock instead
 * of real waiting. The splash is set up, the clock moves five seconds, and the activity the splash
 * asked for is built from its recorded intent. The texts and the screenshot are then taken from
 * that activity's decor view.
 */
package com.jalvezo.appdemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvezo.appdemo.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a device would, under Robolectric: boots App (through HostApp, which starts
 * the back-end stand-in and grants the manifest's permissions), launches ActivitySplash, waits out
 * the splash, then prints the screen that opened with its visible texts and saves a screenshot in
 * target/screen.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        System.out.println("Splash shown; waiting 5 s");
        // Moves the fake clock on by 5 s and runs every task that falls due, so delayed work
        // posted by the splash runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // Robolectric only records started intents, so nothing opens until it is built on the next
        // line; if no activity was started, this is null and the next line throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Loads the class named in the intent and passes the intent on, so the new screen sees its
        // extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Gives replies already in flight real time to arrive, then moves the clock a further
        // second for delayed UI work.
        Host.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("Screen opened: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        saveScreenshot(root, new File("target/screen.png"));
    }

    private static void printTexts(View view) {
        // Views that are hidden or wholly clipped are skipped with their children, so only texts a
        // user could see are printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View root, File file) throws Exception {
        // Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
