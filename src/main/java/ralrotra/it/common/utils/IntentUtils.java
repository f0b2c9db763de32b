/*
 * Builds and starts implicit intents for maps, web pages, email, the dialer, Skype and image
 * selection, and returns the intent it built. Each launcher prefixes the right URI scheme to its
 * input and starts an activity from the given context. The map and email helpers check
 * resolveActivity first and start nothing when no app handles the intent. In that case email
 * returns null, while the map helper still returns its intent. selectAnImage offers the gallery
 * picker and the camera together in one chooser.
 */
package ralrotra.it.common.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class IntentUtils {

    private static final String TAG = IntentUtils.class.getSimpleName();
    private static final String GEO_PREFIX = "geo:0,0?q=";
    private static final String PHONE_INTENT_PREFIX = "tel:";
    private static final String EMAIL_SEND_TAG = "mailto";
    private static final String IMAGE_PREFIX = "image/*";
    private static final String SKYPE_PREFIX = "skype:";

    private static final String WEBSITE_HTTP = "http";
    private static final String WEBSITE_HTTP_COMPLETE = WEBSITE_HTTP + "://";

    public static Intent sendMapPositionIntent(Context context, String position) {
        // Create a Uri from an intent with a map's position
        Uri gmmIntentUri = Uri.parse(GEO_PREFIX + position.trim());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapIntent);
        }
        return mapIntent;
    }

    public static Intent openWebsite(@NonNull Context context, @NonNull String website) {
        website = website.trim();
        Intent openWebsiteIntent = new Intent(Intent.ACTION_VIEW);

        if (!website.startsWith(WEBSITE_HTTP))
            website = WEBSITE_HTTP_COMPLETE + website;

        // Only validates the url
        try {
            // The URL constructor only checks the form of the string and fetches nothing. A
            // malformed result returns null without starting any activity.
            new URL(website);
        } catch (MalformedURLException e) {
            ULog.e(TAG, "Invalid url", e);
            return null;
        }

        openWebsiteIntent.setData(Uri.parse(website));
        context.startActivity(openWebsiteIntent);
        return openWebsiteIntent;
    }

    public static Intent openEmail(@NonNull Context context, @NonNull String email) {
        String addressTo = email.trim();
        // Uri.fromParts builds a mailto URI with the address as its scheme-specific part, so
        // ACTION_SENDTO is handled by email apps.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(EMAIL_SEND_TAG, addressTo, null));
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(sendIntent);
        } else {
            return null;
        }
        return sendIntent;
    }

    public static Intent openDial(@NonNull Context context, @NonNull String pNumber) {
        pNumber = PHONE_INTENT_PREFIX + pNumber.trim();
        // ACTION_DIAL opens the dialer with the number filled in, but does not place the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse(pNumber));
        context.startActivity(dialIntent);
        return dialIntent;
    }

    public static Intent openSkype(@NonNull Context context, @NonNull String skypeContact) {
        Intent intent = null;
        try {
            // Any exception from startActivity, such as no app handling the skype scheme, is
            // caught and turned into a null return.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(SKYPE_PREFIX + skypeContact));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent = null;
        }
        return intent;
    }

    public static void selectAnImage(@NonNull Activity activity, @Nullable String appSpecificTitle, @NonNull String responsePhotoPath, int requestCode) {
        // The path is wrapped in a File, and the camera app writes its photo there.
        selectAnImage(activity, appSpecificTitle, new File(responsePhotoPath), requestCode);
    }

    public static void selectAnImage(@NonNull Activity activity, @Nullable String appSpecificTitle, @NonNull File responsePhotoFile, int requestCode) {
        final Intent pickImageIntent = new Intent();
        pickImageIntent.setType(IMAGE_PREFIX);
        pickImageIntent.setAction(Intent.ACTION_PICK);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size image to this file instead of
        // returning it in the result data, so the caller reads the file. A gallery pick instead
        // returns the chosen image's Uri in the result data.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(responsePhotoFile));

        Intent chooserIntent = Intent.createChooser(pickImageIntent, appSpecificTitle == null ? "" : appSpecificTitle);
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        // requestCode comes back in onActivityResult.
        activity.startActivityForResult(chooserIntent, requestCode);
    }

    public static void selectAnImage(@NonNull Fragment fragment, @Nullable String appSpecificTitle, @NonNull String responsePhotoPath, int requestCode) {
        selectAnImage(fragment, appSpecificTitle, new File(responsePhotoPath), requestCode);
    }

    public static void selectAnImage(@NonNull Fragment fragment, @Nullable String appSpecificTitle, @NonNull File responsePhotoFile, int requestCode) {
        final Intent pickImageIntent = new Intent();
        pickImageIntent.setType(IMAGE_PREFIX);
        pickImageIntent.setAction(Intent.ACTION_PICK);

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(responsePhotoFile));

        final Intent chooserIntent = Intent.createChooser(pickImageIntent, appSpecificTitle == null ? "" : appSpecificTitle);
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        // This is android.app.Fragment's startActivityForResult, so the result arrives in that
        // fragment's onActivityResult rather than the activity's.
        fragment.startActivityForResult(chooserIntent, requestCode);
    }
}
