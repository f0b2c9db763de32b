/*
 * Glide calls setResource with each decoded bitmap, which is wrapped in a support-library rounded
 * drawable set to circular and shown in the target's image view.
 */
package ralrotra.it.common.images.targets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the loaded bitmap cropped to a circle.
 */
public class CircleTarget extends BitmapImageViewTarget {

    /**
     * Supplies the resources the rounded drawable is created with.
     */
    private final Context context;

    public CircleTarget(Context context, ImageView imageView) {
        super(imageView);
        this.context = context;
    }

    @Override
    protected void setResource(Bitmap resource) {
        RoundedBitmapDrawable circularDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
        // Setting it circular clips the bitmap to a circle in place of square corners.
        circularDrawable.setCircular(true);
        view.setImageDrawable(circularDrawable);
    }
}
