/*
 * Requests, in one system dialog, only those of the given permissions the activity doesn't hold
 * yet. The list and default-code overloads convert or fill in their arguments and end in the array
 * version. Its result reports only whether any permissions were passed, not whether they are
 * granted.
 */
package ralrotra.it.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Request code 0 is used when the caller gives none, and it comes back in
     * onRequestPermissionsResult.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;

    public static boolean requestPermissions(Activity activity, @NonNull ArrayList<String> permissionsToAsk) {
        return requestPermissions(activity, permissionsToAsk, DEFAULT_REQUEST_CODE);
    }

    public static boolean requestPermissions(Activity activity, @NonNull ArrayList<String> permissionsToAsk, int requestCode) {
        return requestPermissions(activity, permissionsToAsk.toArray(new String[permissionsToAsk.size()]), requestCode);
    }

    public static boolean requestPermissions(@NonNull Activity activity, @NonNull String[] permissionsToAsk) {
        return requestPermissions(activity, permissionsToAsk, DEFAULT_REQUEST_CODE);
    }

    /**
     * Returns true only when no permissions are passed.
     */
    public static boolean requestPermissions(@NonNull Activity activity, String[] permissionsToAsk, int requestCode) {
        boolean result = true;
        ArrayList<String> permissions = new ArrayList<>();
        if (permissionsToAsk != null && permissionsToAsk.length > 0) {
            for (String permission : permissionsToAsk)
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                    permissions.add(permission);

            // If every permission is already granted, nothing is requested and
            // onRequestPermissionsResult is not called, yet false is still returned. Callers must
            // therefore recheck the grants themselves.
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode); // Call the specific ActivityCompat
            }
            result = false;
        }
        return result;
    }
}
