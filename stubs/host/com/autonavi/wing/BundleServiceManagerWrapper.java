/*
 * Stand-in for the host app's bundle service manager. It keeps each registered interface with its
 * implementation class and hands out one instance of that class per interface. The host's own
 * IPluginService is registered from the start, as the host does.
 */
package com.autonavi.wing;

import com.amap.bundle.pluginframework.api.IPluginService;

import java.util.HashMap;
import java.util.Map;

public class BundleServiceManagerWrapper {
    private static final BundleServiceManagerWrapper INSTANCE = new BundleServiceManagerWrapper();

    private final ServiceManager serviceManager = new ServiceManager();

    private BundleServiceManagerWrapper() {
        serviceManager.registerService(IPluginService.class, IPluginService.HostPluginService.class);
    }

    public static BundleServiceManagerWrapper getInstance() {
        return INSTANCE;
    }

    public ServiceManager serviceManager() {
        return serviceManager;
    }

    public <T> T getBundleService(Class<T> iface) {
        return iface.cast(serviceManager.get(iface));
    }

    public static class ServiceManager {
        private final Map<Class, Class> classes = new HashMap<>();
        private final Map<Class, Object> instances = new HashMap<>();

        public synchronized void registerService(Class iface, Class impl) {
            classes.put(iface, impl);
            instances.remove(iface);
        }

        synchronized Object get(Class iface) {
            Object instance = instances.get(iface);
            Class impl = classes.get(iface);
            if (instance == null && impl != null) {
                try {
                    instance = impl.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + impl, e);
                }
                instances.put(iface, instance);
            }
            return instance;
        }
    }
}
