/*
 * This plugin application registers every service interface with its implementation class in the
 * bundle service manager, reading the pairs from a ServiceRegistry map. onCreateBefore runs that
 * registration. onCreate only calls the superclass and logs. The foreground and background
 * callbacks do nothing.
 */
package com.amap.android.plugin.obritro;

import android.util.Log;

import com.autonavi.bundle.hostlib.api.pluginframework.IPluginAppLifeCycle;
import com.autonavi.bundle.hostlib.api.pluginframework.PluginApplication;
import com.autonavi.wing.BundleServiceManagerWrapper;

import obritro.ServiceRegistry;

import java.util.HashMap;
import java.util.Set;

public class ObriTroApplication extends PluginApplication implements IPluginAppLifeCycle {
    public static final String LOG_TAG = "ObriTroApplication";

    // Registers every service interface with its implementation class in the bundle service manager.
    public final void registerServices() {
        HashMap serviceMap = new ServiceRegistry();
        Set    keys       = serviceMap.keySet();

        Log.d(LOG_TAG, "install: keySet size = [" + keys.size() + "]");

        for (Object key : keys) {
            Log.d(LOG_TAG, "install: key = [" + key + "]");

            // Each key and value is cast to Class. An entry of any other type throws
            // ClassCastException, which ends the loop, and later entries are not registered.
            BundleServiceManagerWrapper.getInstance().serviceManager().registerService((Class) key, (Class) serviceMap.get(key));
        }
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate()");

        // A failure in the superclass's onCreate is logged and swallowed, so plugin start-up goes
        // on and the second log line is still written.
        try {
            super.onCreate();
        } catch (Exception e) {
            Log.e(LOG_TAG, "super.onCreate(), error", e);
        }

        Log.d(LOG_TAG, "onCreate(), install");
    }

    @Override
    public void onCreateBefore() {
        registerServices();
    }

    @Override
    public void enterBackground() {

    }

    @Override
    public void enterForeground() {

    }

}
