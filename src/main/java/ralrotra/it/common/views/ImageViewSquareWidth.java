/*
 * Lets ImageView measure as usual, then replaces the measured height with the measured width, so
 * the view is as tall as it is wide.
 */
package ralrotra.it.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height always equals its measured width.
 */
public class ImageViewSquareWidth extends ImageView {

    public ImageViewSquareWidth(Context context) {
        super(context);
    }

    public ImageViewSquareWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSquareWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the width is already final, and the height the layout
        // asked for is dropped; for example, 300 px wide measures 300 × 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
