/*
 * Stand-in for the host app's plug-in application base class. The host app creates the plug-in's
 * application and drives it; here it is a plain Application.
 */
package com.autonavi.bundle.hostlib.api.pluginframework;

import android.app.Application;

public class PluginApplication extends Application {
}
