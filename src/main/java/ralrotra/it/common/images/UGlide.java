/*
 * Wraps Glide so one static call loads an image from a resource id, URL string, Uri or File into
 * an ImageView. The four shortest load overloads pass a null placeholder and forward to the
 * Drawable-placeholder overloads. Those overloads, like the int-placeholder ones, start a Glide
 * request with the context, set the placeholder and bind the request to the view. The loadRound
 * methods set no placeholder. They request the image as a Bitmap and hand it to a new CircleTarget
 * that wraps the view, instead of binding to the view directly.
 */
package ralrotra.it.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import ralrotra.it.common.images.targets.CircleTarget;

/**
 * Utility class for image downloading.
 *
 */
public class UGlide {

    public static void load(Context context, int resId, ImageView imageView) {
        // A null literal can't bind to the int placeholder parameter, so this call resolves to the
        // Drawable overload, and the same holds for the three overloads below.
        load(context, resId, null, imageView);
    }

    public static void load(Context context, String url, ImageView imageView) {
        load(context, url, null, imageView);
    }

    public static void load(Context context, Uri uri, ImageView imageView) {
        load(context, uri, null, imageView);
    }

    public static void load(Context context, File file, ImageView imageView) {
        load(context, file, null, imageView);
    }

    public static void load(Context context, int resId, int resPlaceHolder, ImageView imageView) {
        // resPlaceHolder is a drawable resource id that the view shows while the request for resId
        // is still loading.
        Glide.with(context).load(resId).placeholder(resPlaceHolder).into(imageView);
    }

    public static void load(Context context, int resId, Drawable drawablePlaceHolder, ImageView imageView) {
        Glide.with(context).load(resId).placeholder(drawablePlaceHolder).into(imageView);
    }

    public static void load(Context context, String url, int resPlaceHolder, ImageView imageView) {
        Glide.with(context).load(url).placeholder(resPlaceHolder).into(imageView);
    }

    public static void load(Context context, String url, Drawable drawablePlaceHolder, ImageView imageView) {
        Glide.with(context).load(url).placeholder(drawablePlaceHolder).into(imageView);
    }

    public static void load(Context context, Uri uri, int resPlaceHolder, ImageView imageView) {
        Glide.with(context).load(uri).placeholder(resPlaceHolder).into(imageView);
    }

    public static void load(Context context, Uri uri, Drawable drawablePlaceHolder, ImageView imageView) {
        Glide.with(context).load(uri).placeholder(drawablePlaceHolder).into(imageView);
    }

    public static void load(Context context, File file, int resPlaceHolder, ImageView imageView) {
        Glide.with(context).load(file).placeholder(resPlaceHolder).into(imageView);
    }

    public static void load(Context context, File file, Drawable drawablePlaceHolder, ImageView imageView) {
        Glide.with(context).load(file).placeholder(drawablePlaceHolder).into(imageView);
    }

    /**
     * ---------> ROUND USAGE <-----------
     */
    public static void loadRound(Context context, int resId, final ImageView imageView) {
        // asBitmap makes Glide deliver a decoded Bitmap to the target, and a new CircleTarget is
        // created on every call.
        Glide.with(context).load(resId).asBitmap().into(new CircleTarget(context, imageView));
    }

    public static void loadRound(Context context, String url, final ImageView imageView) {
        Glide.with(context).load(url).asBitmap().into(new CircleTarget(context, imageView));
    }

    public static void loadRound(Context context, Uri uri, final ImageView imageView) {
        Glide.with(context).load(uri).asBitmap().into(new CircleTarget(context, imageView));
    }

    public static void loadRound(Context context, File file, final ImageView imageView) {
        Glide.with(context).load(file).asBitmap().into(new CircleTarget(context, imageView));
    }

}
