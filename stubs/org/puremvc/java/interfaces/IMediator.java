/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.interfaces;

public interface IMediator {
    String getMediatorName();

    Object getViewComponent();

    String[] listNotificationInterests();

    void handleNotification(INotification notification);

    void onRegister();

    void onRemove();
}
