/*
 * Stand-in for com.samsung.android.allshare.extension.FlatProvider of the AllShare (DLNA)
 * framework SDK's extension library: it browses all items of one kind on a media server,
 * whatever its folders. The items come in one batch, on the main thread.
 */
package com.samsung.android.allshare.extension;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.Item;
import com.samsung.android.allshare.media.Provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Browses the items of one media server. */
public class FlatProvider {

    /** Told how a browse goes. */
    public interface IFlatProviderConnection {
        void onStart();

        void onProgress(ArrayList<Item> items);

        void onFinish();

        void onCancel();

        void onError(ERROR error);
    }

    private final Provider mProvider;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<IFlatProviderConnection, Runnable> mPending =
            new HashMap<IFlatProviderConnection, Runnable>();

    public FlatProvider(Provider provider) {
        mProvider = provider;
    }

    /** Starts browsing the server's items of the type; the connection hears how it goes. */
    public void startFlatBrowse(final Item.MediaType type, final IFlatProviderConnection connection) {
        Runnable browse = new Runnable() {
            @Override
            public void run() {
                synchronized (FlatProvider.this) {
                    if (mPending.remove(connection) != this) {
                        return;
                    }
                }
                connection.onStart();
                connection.onProgress(mProvider.getItems(type));
                connection.onFinish();
            }
        };
        synchronized (this) {
            mPending.put(connection, browse);
        }
        mMainHandler.post(browse);
    }

    /** Cancels the browse of the connection if it has not run yet. */
    public void cancelFlatBrowse(IFlatProviderConnection connection) {
        Runnable browse;
        synchronized (this) {
            browse = mPending.remove(connection);
        }
        if (browse != null) {
            mMainHandler.removeCallbacks(browse);
            connection.onCancel();
        }
    }
}
