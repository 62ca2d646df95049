/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.interfaces;

public interface IObserver {
    void notifyObserver(INotification notification);

    boolean compareNotifyContext(Object object);
}
