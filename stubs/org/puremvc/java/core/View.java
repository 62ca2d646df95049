/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.puremvc.java.interfaces.IMediator;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.interfaces.IObserver;
import org.puremvc.java.patterns.observer.Observer;

/** Keeps the observers of each notification name and the registered mediators. */
public class View {
    protected final Map<String, List<IObserver>> observerMap = new HashMap<String, List<IObserver>>();
    protected final Map<String, IMediator> mediatorMap = new HashMap<String, IMediator>();

    public synchronized void registerObserver(String notificationName, IObserver observer) {
        List<IObserver> observers = observerMap.get(notificationName);
        if (observers == null) {
            observers = new ArrayList<IObserver>();
            observerMap.put(notificationName, observers);
        }
        observers.add(observer);
    }

    public synchronized void removeObserver(String notificationName, Object notifyContext) {
        List<IObserver> observers = observerMap.get(notificationName);
        if (observers == null) {
            return;
        }
        // Every observer with this context is removed here, unlike PureMVC, which stops after
        // removing the first match.
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i).compareNotifyContext(notifyContext)) {
                observers.remove(i);
            }
        }
        if (observers.isEmpty()) {
            observerMap.remove(notificationName);
        }
    }

    public void notifyObservers(INotification notification) {
        List<IObserver> observers;
        synchronized (this) {
            List<IObserver> registered = observerMap.get(notification.getName());
            if (registered == null) {
                return;
            }
            observers = new ArrayList<IObserver>(registered);
        }
        for (IObserver observer : observers) {
            observer.notifyObserver(notification);
        }
    }

    public void registerMediator(final IMediator mediator) {
        synchronized (this) {
            if (mediatorMap.containsKey(mediator.getMediatorName())) {
                return;
            }
            mediatorMap.put(mediator.getMediatorName(), mediator);
            String[] interests = mediator.listNotificationInterests();
            if (interests != null) {
                for (String interest : interests) {
                    registerObserver(interest, new Observer(mediator::handleNotification, mediator));
                }
            }
        }
        mediator.onRegister();
    }

    public synchronized IMediator retrieveMediator(String mediatorName) {
        return mediatorMap.get(mediatorName);
    }

    public IMediator removeMediator(String mediatorName) {
        IMediator mediator;
        synchronized (this) {
            mediator = mediatorMap.remove(mediatorName);
            if (mediator == null) {
                return null;
            }
            String[] interests = mediator.listNotificationInterests();
            if (interests != null) {
                for (String interest : interests) {
                    removeObserver(interest, mediator);
                }
            }
        }
        mediator.onRemove();
        return mediator;
    }

    public synchronized boolean hasMediator(String mediatorName) {
        return mediatorMap.containsKey(mediatorName);
    }
}
