/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.patterns.command;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;

/** A command that runs once for each notification it is registered for. */
public class SimpleCommand implements ICommand {
    @Override
    public void execute(INotification notification) {
    }
}
