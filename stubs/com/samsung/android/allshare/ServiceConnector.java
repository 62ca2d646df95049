/*
 * Stand-in for com.samsung.android.allshare.ServiceConnector of the AllShare (DLNA) framework
 * SDK, which connects an app to the AllShare service. The stand-in's media service is in
 * process: a connection is made at once and reported on the main thread, like its deletion.
 */
package com.samsung.android.allshare;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.allshare.media.MediaServiceProvider;

/** Makes and deletes connections to AllShare services. */
public class ServiceConnector {
    /** The type name of the media service, the only service there is. */
    private static final String SERVICE_MEDIA = "com.samsung.android.allshare.media";

    /** State of a service when its connection is made. */
    public enum ServiceState {
        ENABLED
    }

    /** Told when a connection is made or deleted. */
    public interface IServiceConnectEventListener {
        void onCreated(ServiceProvider provider, ServiceState state);

        void onDeleted(ServiceProvider provider);
    }

    /** Connects to the service of the given type; the listener hears of it on the main thread. */
    public static ERROR createServiceProvider(Context context,
            final IServiceConnectEventListener listener, String serviceType) {
        if (!SERVICE_MEDIA.equals(serviceType)) {
            return ERROR.INVALID_ARGUMENT;
        }
        final MediaServiceProvider provider = new MediaServiceProvider(context, listener);
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCreated(provider, ServiceState.ENABLED);
            }
        });
        return ERROR.SUCCESS;
    }

    /** Deletes the connection; its listener hears of it once, on the main thread. */
    public static void deleteServiceProvider(final ServiceProvider provider) {
        if (!provider.markDeleted()) {
            return;
        }
        new Handler(provider.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                provider.getListener().onDeleted(provider);
            }
        });
    }
}
