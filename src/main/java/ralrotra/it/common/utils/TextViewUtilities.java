/*
 * Turns underline or strike-through on, or strike-through off, by editing the TextView's paint
 * flags. OR sets one bit and AND with its complement clears it, leaving the other flags, such as
 * anti-aliasing, as they were.
 */
package ralrotra.it.common.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class TextViewUtilities {

    public static void setUnderlined(TextView textView) {
        int flags = textView.getPaintFlags();
        flags |= Paint.UNDERLINE_TEXT_FLAG;
        textView.setPaintFlags(flags);
    }

    public static void setStriked(TextView textView) {
        int flags = textView.getPaintFlags();
        flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        textView.setPaintFlags(flags);
    }

    public static void desetStriked(TextView textView) {
        int flags = textView.getPaintFlags();
        flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
        textView.setPaintFlags(flags);
    }
}
