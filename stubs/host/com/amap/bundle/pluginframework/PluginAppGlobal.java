/*
 * Stand-in for the host app's plug-in globals: the host prepares a plug-in activity before its
 * onCreate. Here the plug-in shares the host's resources, so there is nothing to prepare.
 */
package com.amap.bundle.pluginframework;

import android.app.Activity;
import android.os.Bundle;

public class PluginAppGlobal {
    public static void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    }
}
