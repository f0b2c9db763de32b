/*
 * Blank checks that treat whitespace-only text as empty, plus converters between lists of Uri and
 * String that keep element order.
 */
package ralrotra.it.common.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class StringUtilsLite {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isEmpty(CharSequence str) {
        // Any CharSequence, such as an Editable, is turned into a String and checked by the String
        // overload.
        return str == null || isEmpty(str.toString());
    }


    public static List<String> uris2Strings(List<Uri> uris) {
        ArrayList<String> string = new ArrayList<>();
        for (Uri uri : uris) string.add(uri.toString());
        return string;
    }

    public static List<Uri> string2Uri(List<String> uris) {
        ArrayList<Uri> uri = new ArrayList<>();
        for (String string : uris) uri.add(Uri.parse(string));
        return uri;
    }

}
