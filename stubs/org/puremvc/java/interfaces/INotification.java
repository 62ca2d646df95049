/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.interfaces;

public interface INotification {
    String getName();

    Object getBody();

    String getType();
}
