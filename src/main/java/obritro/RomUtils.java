/*
 * Tells vendor ROMs apart from system properties and Build fields.
 */
package obritro;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class RomUtils {
    /**
     * Neither keyword is used by the checks in this class.
     */
    public static final String vivoKeyword = "funtouch";
    public static final String gioneeKeyword = "amigo";

    /**
     * Reads a system property; an empty string when it is unset or cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Where it cannot
            // be found or called, the catch below answers empty.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Throwable ignored) {
            // Catching Throwable also covers errors from class loading, so a check never throws;
            // it reports false instead.
            return "";
        }
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // Matches "flyme" anywhere in the display id, in any case; for example "Flyme 8.1.0A"
        // counts.
        return display != null && display.toLowerCase().contains("flyme");
    }

    public static String getEmuiVersion() {
        return getSystemProperty("ro.build.version.emui");
    }

    public static boolean isEmui() {
        // EMUI counts when the version property has any non-empty value.
        return !TextUtils.isEmpty(getEmuiVersion());
    }

    public static boolean isColorOs() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }
}
