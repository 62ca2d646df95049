/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.interfaces;

public interface IProxy {
    String getProxyName();

    Object getData();

    void setData(Object data);

    void onRegister();

    void onRemove();
}
