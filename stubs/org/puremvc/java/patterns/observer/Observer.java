/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.patterns.observer;

import java.util.function.Consumer;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.interfaces.IObserver;

/** Calls its method with each notification it is told of; the context tells observers apart. */
public class Observer implements IObserver {
    private final Consumer<INotification> notifyMethod;
    private final Object notifyContext;

    public Observer(Consumer<INotification> notifyMethod, Object notifyContext) {
        this.notifyMethod = notifyMethod;
        this.notifyContext = notifyContext;
    }

    @Override
    public void notifyObserver(INotification notification) {
        notifyMethod.accept(notification);
    }

    @Override
    public boolean compareNotifyContext(Object object) {
        return notifyContext == object;
    }
}
