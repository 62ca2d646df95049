/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.core;

import java.util.HashMap;
import java.util.Map;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.observer.Observer;

/**
 * Maps notification names to commands; each registered name is observed on the view, so a
 * notification sent through that view runs its command.
 */
public class Controller {
    protected View view;
    protected final Map<String, ICommand> commandMap = new HashMap<String, ICommand>();

    public Controller() {
        initializeController();
    }

    /** Gives the controller the view whose notifications run its commands. */
    protected void initializeController() {
        // Each controller builds its own View here, unlike PureMVC, whose controller uses the View
        // singleton, so only notifications sent through this view field run its commands.
        view = new View();
    }

    public void executeCommand(INotification notification) {
        ICommand command;
        synchronized (this) {
            command = commandMap.get(notification.getName());
        }
        if (command != null) {
            command.execute(notification);
        }
    }

    public void registerCommand(String notificationName, ICommand command) {
        synchronized (this) {
            if (commandMap.put(notificationName, command) != null) {
                return;
            }
        }
        view.registerObserver(notificationName, new Observer(this::executeCommand, this));
    }

    public synchronized boolean hasCommand(String notificationName) {
        return commandMap.containsKey(notificationName);
    }

    public void removeCommand(String notificationName) {
        synchronized (this) {
            if (commandMap.remove(notificationName) == null) {
                return;
            }
        }
        view.removeObserver(notificationName, this);
    }
}
