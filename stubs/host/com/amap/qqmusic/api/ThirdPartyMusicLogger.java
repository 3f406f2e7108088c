/*
 * Stand-in for the host app's logger: it writes to android.util.Log.
 */
package com.amap.qqmusic.api;

import android.util.Log;

public class ThirdPartyMusicLogger {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
