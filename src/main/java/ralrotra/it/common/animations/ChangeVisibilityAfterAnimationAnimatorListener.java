/*
 * Animator listener that sets a view's visibility when an animation ends, with GONE as the
 * default. The start, cancel and repeat callbacks do nothing.
 */
package ralrotra.it.common.animations;

import android.view.View;

import com.nineoldandroids.animation.Animator;

public class ChangeVisibilityAfterAnimationAnimatorListener implements Animator.AnimatorListener {

    private View mView;
    private int mVisibility;

    public ChangeVisibilityAfterAnimationAnimatorListener(View view) {
        this(view, View.GONE);
    }

    public ChangeVisibilityAfterAnimationAnimatorListener(View view, int visibility) {
        mView = view;

        // Any value other than VISIBLE, INVISIBLE or GONE, such as 5, is replaced by GONE, so
        // setVisibility only ever receives one of these three constants.
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            mVisibility = visibility;
        } else {
            mVisibility = View.GONE;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (mView != null) {
            mView.setVisibility(mVisibility);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
