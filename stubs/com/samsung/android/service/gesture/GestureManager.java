/*
 * Stand-in for the vendor gesture service client com.samsung.android.service.gesture.GestureManager
 * (air gestures seen by the device's IR sensor). The service here is this class itself: it
 * connects at once, on the main thread, and keeps the listeners registered per provider and
 * gesture type; with no IR sensor on the host, no gesture is ever seen.
 */
package com.samsung.android.service.gesture;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Connection to the gesture service and the registry of its listeners. */
public class GestureManager {

    /** Told when the connection to the gesture service is made or lost. */
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private static class Registration {
        final GestureListener listener;
        final String provider;
        final String type;

        Registration(GestureListener listener, String provider, String type) {
            this.listener = listener;
            this.provider = provider;
            this.type = type;
        }
    }

    private final List<Registration> mRegistrations = new ArrayList<Registration>();

    public GestureManager(Context context, final ServiceConnectionListener connectionListener) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connectionListener.onServiceConnected();
            }
        });
    }

    /** Registers the listener for one gesture type of a provider; a repeated pair is kept once. */
    public synchronized void registerListener(GestureListener listener, String provider, String type) {
        for (Registration r : mRegistrations) {
            if (r.listener == listener && r.provider.equals(provider) && r.type.equals(type)) {
                return;
            }
        }
        mRegistrations.add(new Registration(listener, provider, type));
    }

    /** Drops every gesture type the listener registered for the provider. */
    public synchronized void unregisterListener(GestureListener listener, String provider) {
        for (Iterator<Registration> it = mRegistrations.iterator(); it.hasNext();) {
            Registration r = it.next();
            if (r.listener == listener && r.provider.equals(provider)) {
                it.remove();
            }
        }
    }
}
