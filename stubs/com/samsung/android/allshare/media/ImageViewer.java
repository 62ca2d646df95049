/*
 * Stand-in for com.samsung.android.allshare.media.ImageViewer of the AllShare (DLNA) framework
 * SDK: a player on the network that shows images. The stand-in player keeps the item it is asked
 * to show and reports it: in the log (tag "AllShare") and to its listeners, on the main thread.
 */
package com.samsung.android.allshare.media;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.allshare.Device;
import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.Item;

import java.util.UUID;

/** A player that shows one image at a time. */
public class ImageViewer extends Device {
    private static final String TAG = "AllShare";

    /** What the player does. */
    public enum ImageViewerState {
        SHOWING,
        STOPPED,
        /** Another sender changed what the player shows. */
        CONTENT_CHANGED
    }

    /** Told when the player's state changes. */
    public interface IImageViewerEventListener {
        void onDeviceChanged(ImageViewerState state, ERROR error);
    }

    /** Told the outcome of the requests sent to the player. */
    public interface IImageViewerResponseListener {
        void onShowResponseReceived(Item item, ContentInfo contentInfo, ERROR error);

        void onStopResponseReceived(ERROR error);

        void onGetStateResponseReceived(ImageViewerState state, ERROR error);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ViewController mViewController = new ViewController(this);
    private volatile IImageViewerEventListener mEventListener;
    private volatile IImageViewerResponseListener mResponseListener;
    private ImageViewerState mState = ImageViewerState.STOPPED;
    private Item mShownItem;

    /** A player of the given name; its id follows from the name. */
    ImageViewer(String name) {
        super(DeviceType.DEVICE_IMAGEVIEWER,
                "uuid:" + UUID.nameUUIDFromBytes(name.getBytes()), name);
    }

    public void setEventListener(IImageViewerEventListener listener) {
        mEventListener = listener;
    }

    public void setResponseListener(IImageViewerResponseListener listener) {
        mResponseListener = listener;
    }

    /** Shows the item; a null item is refused with INVALID_ARGUMENT. */
    public void show(final Item item, final ContentInfo contentInfo) {
        final ERROR error;
        synchronized (this) {
            if (item == null) {
                error = ERROR.INVALID_ARGUMENT;
            } else {
                error = ERROR.SUCCESS;
                mShownItem = item;
                mState = ImageViewerState.SHOWING;
                Log.i(TAG, getName() + " shows " + item.getURI() + " (" + item.getMimetype() + ")");
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IImageViewerResponseListener responses = mResponseListener;
                if (responses != null) {
                    responses.onShowResponseReceived(item, contentInfo, error);
                }
                IImageViewerEventListener events = mEventListener;
                if (error == ERROR.SUCCESS && events != null) {
                    events.onDeviceChanged(ImageViewerState.SHOWING, ERROR.SUCCESS);
                }
            }
        });
    }

    /** Stops showing; a connected view controller is disconnected by the player. */
    public void stop() {
        synchronized (this) {
            if (mShownItem != null) {
                Log.i(TAG, getName() + " stops showing " + mShownItem.getURI());
            }
            mShownItem = null;
            mState = ImageViewerState.STOPPED;
        }
        mViewController.onViewerStopped();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IImageViewerResponseListener responses = mResponseListener;
                if (responses != null) {
                    responses.onStopResponseReceived(ERROR.SUCCESS);
                }
                IImageViewerEventListener events = mEventListener;
                if (events != null) {
                    events.onDeviceChanged(ImageViewerState.STOPPED, ERROR.SUCCESS);
                }
            }
        });
    }

    public synchronized ImageViewerState getViewerState() {
        return mState;
    }

    /** The item shown now, or null. */
    synchronized Item getShownItem() {
        return mShownItem;
    }

    public ViewController getViewController() {
        return mViewController;
    }

    Handler getMainHandler() {
        return mMainHandler;
    }
}
