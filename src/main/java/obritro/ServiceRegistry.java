/*
 * The services this plug-in provides: each service interface mapped to its implementation class.
 */
package obritro;

import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.amap.plugin.obritro.ObriTroServiceImpl;

import java.util.HashMap;

public class ServiceRegistry extends HashMap<Class, Class> {
    public ServiceRegistry() {
        put(IDouyinPayService.class, ObriTroServiceImpl.class);
    }
}
