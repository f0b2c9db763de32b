/*
 * Accepts a password whose trimmed length is at least five, so "abcd" fails and " abcde " passes.
 */
package ralrotra.it.common.utils;

public class PasswordValidator {

    private static final int PASSWORD_MIN_LENGTH = 5;

    public boolean isValid(CharSequence password) {
        return  !StringUtilsLite.isEmpty(password) && (password.toString().trim().length() >= PASSWORD_MIN_LENGTH);
    }


}
