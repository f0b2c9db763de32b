/*
 * Checks the whole string against Android's email pattern, and null input throws.
 */
package ralrotra.it.common.utils;

import android.util.Patterns;

public class ValidationUtils {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
