/*
 * Static helpers that play a YoYo animation technique on a view, with an optional duration, delay,
 * interpolator and listener. Each short overload fills in the values it omits with a duration of
 * 300 and a delay of 0, then forwards to the seven-argument animate. That method wraps the
 * settings in an AnimateRunnable. The runnable either runs at once on the calling thread or is
 * posted to the target view's queue for the animateOnMainThread overloads.
 */
package ralrotra.it.common.animations;

import android.view.View;
import android.view.animation.Interpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public class AnimationUtils {

    /**
     * These defaults are used by overloads that omit a value, and by AnimateRunnable when it is
     * given a negative value.
     */
    private static final int STANDARD_ANIMATION_DURATION = 300;
    private static final int STANDARD_ANIMATION_DELAY = 0;

    public static void animate(Techniques technique, View target) {
        animate(technique, STANDARD_ANIMATION_DURATION, STANDARD_ANIMATION_DELAY, null, null, target, false);
    }

    /**
     * A single int here is the duration. To set a delay, use an overload that takes both a
     * duration and a delay.
     */
    public static void animate(Techniques technique, int duration, View target) {
        animate(technique, duration, STANDARD_ANIMATION_DELAY, null, null, target, false);
    }

    public static void animate(Techniques technique, Animator.AnimatorListener listener, View target) {
        animate(technique, STANDARD_ANIMATION_DURATION, STANDARD_ANIMATION_DELAY, null, listener, target, false);
    }

    public static void animate(Techniques technique, int duration, Interpolator interpolator, View target) {
        animate(technique, duration, STANDARD_ANIMATION_DELAY, interpolator, null, target, false);
    }

    public static void animate(Techniques technique, Interpolator interpolator, View target) {
        animate(technique, STANDARD_ANIMATION_DURATION, STANDARD_ANIMATION_DELAY, interpolator, null, target, false);
    }

    public static void animate(Techniques technique, int duration, Animator.AnimatorListener listener, View target) {
        animate(technique, duration, STANDARD_ANIMATION_DELAY, null, listener, target, false);
    }


    /**
     * The first int is the duration and the second is the delay. For example, (technique, 500,
     * 200, view) plays for 500 after waiting 200.
     */
    public static void animate(Techniques technique, int duration, int delay, View target) {
        animate(technique, duration, delay, null, null, target, false);
    }

    public static void animate(Techniques technique, int duration, int delay, Interpolator interpolator, View target) {
        animate(technique, duration, delay, interpolator, null, target, false);
    }

    /**
     * The int here is the delay, not the duration. Because there is no duration parameter,
     * (technique, 100, interp, listener, view) plays for 300 after a delay of 100.
     */
    public static void animate(Techniques technique, int delay, Interpolator interpolator, Animator.AnimatorListener listener, View target) {
        animate(technique, STANDARD_ANIMATION_DURATION, delay, interpolator, listener, target, false);
    }

    public static void animate(Techniques technique, int duration, int delay, Interpolator interpolator, Animator.AnimatorListener listener, View target) {
        animate(technique, duration, delay, interpolator, listener, target, false);
    }


    /**
     * Posting instead of running means the animation starts on the view's UI thread on a later
     * pass of its message loop, so a caller on a background thread can use these overloads.
     */
    public static void animateOnMainThread(Techniques technique, View target) {
        animate(technique, STANDARD_ANIMATION_DURATION, STANDARD_ANIMATION_DELAY, null, null, target, true);
    }

    public static void animateOnMainThread(Techniques technique, int duration, View target) {
        animate(technique, duration, STANDARD_ANIMATION_DELAY, null, null, target, true);
    }

    public static void animateOnMainThread(Techniques technique, int duration, Interpolator interpolator, View target) {
        animate(technique, duration, STANDARD_ANIMATION_DELAY, interpolator, null, target, true);
    }

    public static void animateOnMainThread(Techniques technique, Animator.AnimatorListener listener, View target) {
        animate(technique, STANDARD_ANIMATION_DURATION, STANDARD_ANIMATION_DELAY, null, listener, target, true);
    }

    public static void animateOnMainThread(Techniques technique, int duration, Animator.AnimatorListener listener, View target) {
        animate(technique, duration, STANDARD_ANIMATION_DELAY, null, listener, target, true);
    }

    public static void animateOnMainThread(Techniques technique, Interpolator interpolator, View target) {
        animate(technique, STANDARD_ANIMATION_DURATION, STANDARD_ANIMATION_DELAY, interpolator, null, target, true);
    }


    public static void animateOnMainThread(Techniques technique, int duration, int delay, View target) {
        animate(technique, duration, delay, null, null, target, true);
    }

    public static void animateOnMainThread(Techniques technique, int duration, int delay, Interpolator interpolator, View target) {
        animate(technique, duration, delay, interpolator, null, target, true);
    }

    /**
     * As in the animate counterpart, the lone int is the delay, and the duration stays at 300.
     */
    public static void animateOnMainThread(Techniques technique, int delay, Interpolator interpolator, Animator.AnimatorListener listener, View target) {
        animate(technique, STANDARD_ANIMATION_DURATION, delay, interpolator, listener, target, true);
    }

    public static void animateOnMainThread(Techniques technique, int duration, int delay, Interpolator interpolator, Animator.AnimatorListener listener, View target) {
        animate(technique, duration, delay, interpolator, listener, target, true);
    }


    /**
     * A null target or technique makes the whole call a silent no-op. No animation plays, and the
     * listener never fires.
     */
    public static void animate(Techniques technique, int duration, int delay, Interpolator interpolator, Animator.AnimatorListener listener, View target, boolean executeOnMainThread) {
        if (target != null && technique != null) {
            Runnable runnable = new AnimateRunnable(technique, duration, delay, interpolator, listener, target);

            // post defers the run to the view's UI thread. The else branch runs synchronously, so
            // the animation is set up before animate returns.
            if (executeOnMainThread) {
                target.post(runnable);
            } else {
                runnable.run();
            }
        }
    }


    /**
     * Captures one animation's settings so they can be applied immediately or later, from a posted
     * message.
     */
    private static class AnimateRunnable implements Runnable {

        private Techniques mTechnique;
        private int mDuration;
        private int mDelay;
        private Interpolator mInterpolator;
        private Animator.AnimatorListener mListener;
        private View mTarget;

        public AnimateRunnable(Techniques technique, int duration, int delay, Interpolator interpolator, Animator.AnimatorListener listener, View target) {
            mTechnique = technique;
            mDuration = duration;
            mDelay = delay;
            mInterpolator = interpolator;
            mListener = listener;
            mTarget = target;
        }

        @Override
        public void run() {
            // A negative duration or delay falls back to the default. For example, a duration of
            // -1 plays for 300 and a delay of -5 becomes 0, while 0 itself is kept.
            YoYo.AnimationComposer composer = YoYo.with(mTechnique != null ? mTechnique : Techniques.FadeIn).duration(mDuration >= 0 ? mDuration : STANDARD_ANIMATION_DURATION).delay(mDelay >= 0 ? mDelay : STANDARD_ANIMATION_DELAY);

            // The listener and interpolator are attached only when non-null; otherwise YoYo's own
            // behavior applies.
            if (mListener != null) {
                composer.withListener(mListener);
            }

            if (mInterpolator != null) {
                composer.interpolate(mInterpolator);
            }

            // The view stays referenced by this runnable until it runs, including while a posted
            // runnable waits in the queue.
            composer.playOn(mTarget);
        }
    }
}
