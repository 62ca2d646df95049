/*
 * Stand-in for com.samsung.android.allshare.ServiceProvider of the AllShare (DLNA) framework
 * SDK: a connection to one AllShare service, made and deleted by ServiceConnector.
 */
package com.samsung.android.allshare;

import android.content.Context;

/** A connection to an AllShare service. */
public abstract class ServiceProvider {
    private final Context mContext;
    private final ServiceConnector.IServiceConnectEventListener mListener;
    private boolean mDeleted;

    protected ServiceProvider(Context context, ServiceConnector.IServiceConnectEventListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** The context the connection was made from. */
    protected Context getContext() {
        return mContext;
    }

    ServiceConnector.IServiceConnectEventListener getListener() {
        return mListener;
    }

    /** Marks the connection deleted; false when it already was. */
    synchronized boolean markDeleted() {
        if (mDeleted) {
            return false;
        }
        mDeleted = true;
        return true;
    }
}
