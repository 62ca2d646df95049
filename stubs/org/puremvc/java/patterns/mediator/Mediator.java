/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.patterns.mediator;

import org.puremvc.java.interfaces.IMediator;
import org.puremvc.java.interfaces.INotification;

/** Handles the notifications it lists as interests on behalf of its view component. */
public class Mediator implements IMediator {
    protected String mediatorName;
    protected Object viewComponent;

    public Mediator(String mediatorName, Object viewComponent) {
        // A null name stays null in this stub, unlike PureMVC, whose Mediator falls back to its
        // NAME constant.
        this.mediatorName = mediatorName;
        this.viewComponent = viewComponent;
    }

    @Override
    public String getMediatorName() {
        return mediatorName;
    }

    @Override
    public Object getViewComponent() {
        return viewComponent;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handleNotification(INotification notification) {
    }

    @Override
    public void onRegister() {
    }

    @Override
    public void onRemove() {
    }
}
