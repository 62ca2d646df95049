/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.core;

import java.util.HashMap;
import java.util.Map;

import org.puremvc.java.interfaces.IProxy;

/** Keeps the registered proxies by name. */
public class Model {
    /**
     * Not a singleton here; PureMVC's Model is reached through getInstance instead.
     */
    protected final Map<String, IProxy> proxyMap = new HashMap<String, IProxy>();

    public void registerProxy(IProxy proxy) {
        synchronized (this) {
            proxyMap.put(proxy.getProxyName(), proxy);
        }
        proxy.onRegister();
    }

    public synchronized IProxy retrieveProxy(String proxyName) {
        return proxyMap.get(proxyName);
    }

    public synchronized boolean hasProxy(String proxyName) {
        return proxyMap.containsKey(proxyName);
    }

    public IProxy removeProxy(String proxyName) {
        IProxy proxy;
        synchronized (this) {
            proxy = proxyMap.remove(proxyName);
        }
        if (proxy != null) {
            proxy.onRemove();
        }
        return proxy;
    }
}
