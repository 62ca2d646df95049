/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.patterns.proxy;

import org.puremvc.java.interfaces.IProxy;

/** A named holder of model data. */
public class Proxy implements IProxy {
    protected String proxyName;
    protected Object data;

    public Proxy(String proxyName) {
        this(proxyName, null);
    }

    public Proxy(String proxyName, Object data) {
        // A null name stays null in this stub, unlike PureMVC's Proxy, which falls back to
        // "Proxy".
        this.proxyName = proxyName;
        this.data = data;
    }

    @Override
    public String getProxyName() {
        return proxyName;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void onRegister() {
    }

    @Override
    public void onRemove() {
    }
}
