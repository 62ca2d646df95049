/*
 * Stand-in for com.samsung.android.allshare.media.ViewController of the AllShare (DLNA)
 * framework SDK: remote control of how a player's view shows its image (zoom, move, turn). The
 * stand-in player has no screen: its view is the shown image at its own size, and the commands
 * it is sent while connected are logged (tag "AllShare"). Outcomes reach the listeners on the
 * main thread.
 */
package com.samsung.android.allshare.media;

import android.util.Log;

import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.Item;

/** Controls the view of one player. */
public class ViewController {
    private static final String TAG = "AllShare";

    /** Told when the player drops the connection. */
    public interface IEventListener {
        void onDisconnected(ViewController viewController, ERROR error);
    }

    /** Told the outcome of connect and disconnect requests. */
    public interface IResponseListener {
        void onConnectResponseReceived(ViewController viewController, ERROR error);

        void onDisconnectResponseReceived(ViewController viewController, ERROR error);
    }

    private final ImageViewer mViewer;
    private volatile IEventListener mEventListener;
    private volatile IResponseListener mResponseListener;
    private boolean mConnected;

    ViewController(ImageViewer viewer) {
        mViewer = viewer;
    }

    public void setEventListener(IEventListener listener) {
        mEventListener = listener;
    }

    public void setResponseListener(IResponseListener listener) {
        mResponseListener = listener;
    }

    /** Connects while the player shows an item; otherwise there is nothing to control. */
    public void connect() {
        final ERROR error;
        synchronized (this) {
            mConnected = mViewer.getShownItem() != null;
            error = mConnected ? ERROR.SUCCESS : ERROR.INVALID_OBJECT;
        }
        mViewer.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IResponseListener responses = mResponseListener;
                if (responses != null) {
                    responses.onConnectResponseReceived(ViewController.this, error);
                }
            }
        });
    }

    public void disconnect() {
        synchronized (this) {
            mConnected = false;
        }
        mViewer.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IResponseListener responses = mResponseListener;
                if (responses != null) {
                    responses.onDisconnectResponseReceived(ViewController.this, ERROR.SUCCESS);
                }
            }
        });
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    /** Width of the view: the shown image's, 0 when unknown. */
    public int getViewWidth() {
        return viewSize(0);
    }

    /** Height of the view: the shown image's, 0 when unknown. */
    public int getViewHeight() {
        return viewSize(1);
    }

    /** Moves the view by (x, y), or to (x, y) when toDestination. */
    public void move(int x, int y, boolean toDestination) {
        if (isConnected()) {
            Log.d(TAG, mViewer.getName() + (toDestination ? " moves to " : " moves by ") + x + "," + y);
        }
    }

    /** Zooms the view about (x, y) by the zoom step type, for an image of the given size. */
    public void zoom(int x, int y, int type, int angle, int imageWidth, int imageHeight) {
        if (isConnected()) {
            Log.d(TAG, mViewer.getName() + " zooms " + type + " about " + x + "," + y + " at "
                    + angle + " degrees, image " + imageWidth + "x" + imageHeight);
        }
    }

    public void setViewAngle(int angle) {
        if (isConnected()) {
            Log.d(TAG, mViewer.getName() + " turns to " + angle + " degrees");
        }
    }

    /** The player stopped: a connection it had is dropped. */
    void onViewerStopped() {
        synchronized (this) {
            if (!mConnected) {
                return;
            }
            mConnected = false;
        }
        mViewer.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IEventListener events = mEventListener;
                if (events != null) {
                    events.onDisconnected(ViewController.this, ERROR.SUCCESS);
                }
            }
        });
    }

    /** One side (0 width, 1 height) of the shown image's resolution "WxH"; 0 when unknown. */
    private int viewSize(int side) {
        Item item = mViewer.getShownItem();
        String resolution = item != null ? item.getResolution() : null;
        if (resolution == null) {
            return 0;
        }
        String[] sides = resolution.split("x");
        try {
            return Integer.parseInt(sides[side].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
