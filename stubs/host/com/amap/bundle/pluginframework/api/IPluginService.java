/*
 * Stand-in for the host app's plug-in service. The host gives a plug-in its own context for the
 * plug-in's class loader; here the plug-in runs in the host's context, so there is none.
 */
package com.amap.bundle.pluginframework.api;

import android.content.Context;

public interface IPluginService {
    Context getPluginContext(ClassLoader classLoader);

    class HostPluginService implements IPluginService {
        @Override
        public Context getPluginContext(ClassLoader classLoader) {
            return null;
        }
    }
}
