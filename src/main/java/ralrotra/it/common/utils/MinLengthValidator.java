/*
 * Accepts text whose trimmed length reaches minLength and rejects null or blank text. For example,
 * " ab " fails when minLength is 3.
 */
package ralrotra.it.common.utils;

public class MinLengthValidator {

    private int minLength = 0;

    public MinLengthValidator(int minLength) {
        this.minLength = minLength;
    }

    public boolean isValid(CharSequence value) {
        return !StringUtilsLite.isEmpty(value) && (value.toString().trim().length() >= minLength);
    }


}
