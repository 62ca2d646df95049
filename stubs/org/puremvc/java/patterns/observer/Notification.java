/* Stand-in for the PureMVC 1.x API (org.puremvc.java), which no registry serves. */
package org.puremvc.java.patterns.observer;

import org.puremvc.java.interfaces.INotification;

/**
 * Body and type are fixed here; PureMVC's Notification has setters.
 */
public class Notification implements INotification {
    private final String name;
    private final Object body;
    private final String type;

    public Notification(String name, Object body, String type) {
        this.name = name;
        this.body = body;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getBody() {
        return body;
    }

    @Override
    public String getType() {
        return type;
    }
}
