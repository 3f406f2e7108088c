/*
 * Stand-in for the host app's plug-in life-cycle interface: the host calls onCreateBefore before
 * onCreate, and the two others when it goes to the background or comes back.
 */
package com.autonavi.bundle.hostlib.api.pluginframework;

public interface IPluginAppLifeCycle {
    void onCreateBefore();

    void enterBackground();

    void enterForeground();
}
