/*
 * Checks on identifiers.
 */
package obritro;

import android.text.TextUtils;

public class StringUtils {
    /**
     * A udid has 13 to 128 characters and is not made of zeros and dashes alone.
     */
    public static boolean isValidUdid(String udid) {
        if (udid == null || udid.length() < 13 || udid.length() > 128) {
            return false;
        }
        for (int i = 0; i < udid.length(); i++) {
            char c = udid.charAt(i);
            if (c != '0' && c != '-') {
                return true;
            }
        }
        return false;
    }

    /**
     * An app id is a non-empty run of digits other than "0".
     */
    public static boolean isValidAid(String aid) {
        return !TextUtils.isEmpty(aid) && TextUtils.isDigitsOnly(aid) && !"0".equals(aid);
    }

    public static boolean isSame(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
