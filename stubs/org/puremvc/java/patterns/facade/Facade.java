/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.patterns.facade;

import org.puremvc.java.core.Controller;
import org.puremvc.java.core.Model;
import org.puremvc.java.core.View;
import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.IMediator;
import org.puremvc.java.interfaces.IProxy;
import org.puremvc.java.patterns.observer.Notification;

/**
 * The single entry to a model, view and controller triple. A subclass sets the three fields in
 * its constructor; notifications sent here reach the commands and mediators registered here.
 */
public class Facade {
    /**
     * Nothing in this class fills these fields, unlike PureMVC, whose facade constructor sets them
     * to the Model, View and Controller singletons. Commands therefore run on sendNotification
     * only when view is the controller's own view.
     */
    protected Controller controller;
    protected Model model;
    protected View view;

    public void registerCommand(String notificationName, ICommand command) {
        controller.registerCommand(notificationName, command);
    }

    public void removeCommand(String notificationName) {
        controller.removeCommand(notificationName);
    }

    public boolean hasCommand(String notificationName) {
        return controller.hasCommand(notificationName);
    }

    public void registerProxy(IProxy proxy) {
        model.registerProxy(proxy);
    }

    public IProxy retrieveProxy(String proxyName) {
        return model.retrieveProxy(proxyName);
    }

    public IProxy removeProxy(String proxyName) {
        return model.removeProxy(proxyName);
    }

    public boolean hasProxy(String proxyName) {
        return model.hasProxy(proxyName);
    }

    public void registerMediator(IMediator mediator) {
        view.registerMediator(mediator);
    }

    public IMediator retrieveMediator(String mediatorName) {
        return view.retrieveMediator(mediatorName);
    }

    public IMediator removeMediator(String mediatorName) {
        return view.removeMediator(mediatorName);
    }

    public boolean hasMediator(String mediatorName) {
        return view.hasMediator(mediatorName);
    }

    public void sendNotification(String notificationName) {
        sendNotification(notificationName, null, null);
    }

    public void sendNotification(String notificationName, Object body) {
        sendNotification(notificationName, body, null);
    }

    public void sendNotification(String notificationName, Object body, String type) {
        view.notifyObservers(new Notification(notificationName, body, type));
    }
}
