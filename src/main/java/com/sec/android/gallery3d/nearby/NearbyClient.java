/*
 * Connects the gallery to nearby devices through the sharing framework and shows the chosen
 * gallery image on a remote image viewer. Starting the service provider gives a device finder; its
 * callbacks keep a merged list of content-provider and image-viewer devices current. Playback
 * requests flow from changePlayer or playNextImage into playImage, which queues them for
 * PlayerThread. That thread keeps only the newest request, downsizes local files into a bounded
 * JPEG cache and hands the item to the viewer. Once the viewer reports SHOWING, a ViewController
 * is connected so zoom, move and rotate can be forwarded using the stored item size and rotation.
 * Nothing works until startAllShareFrameworkService's onCreated callback has set the provider and
 * finder; state changes reach the UI as empty messages to the registered handler and through the
 * weakly held player dialog.
 */
package com.sec.android.gallery3d.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.allshare.Device;
import com.samsung.android.allshare.Device.DeviceType;
import com.samsung.android.allshare.DeviceFinder;
import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.Item;
import com.samsung.android.allshare.ServiceConnector;
import com.samsung.android.allshare.ServiceConnector.IServiceConnectEventListener;
import com.samsung.android.allshare.ServiceConnector.ServiceState;
import com.samsung.android.allshare.ServiceProvider;
import com.samsung.android.allshare.extension.DeviceChecker;
import com.samsung.android.allshare.media.ContentInfo;
import com.samsung.android.allshare.media.ImageViewer;
import com.samsung.android.allshare.media.ImageViewer.IImageViewerEventListener;
import com.samsung.android.allshare.media.ImageViewer.IImageViewerResponseListener;
import com.samsung.android.allshare.media.ImageViewer.ImageViewerState;
import com.samsung.android.allshare.media.MediaDeviceFinder;
import com.samsung.android.allshare.media.MediaServiceProvider;
import com.samsung.android.allshare.media.ViewController;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.MediaDetails;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.samsung.collage.core.GalleryFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NearbyClient {

    private static final String TAG = NearbyClient.class.getSimpleName();
    
    /**
     * Prefix for resized copies in the external cache directory; it is joined with the cache path
     * in mCacheFilePrefix, and that is passed with each source path to
     * NearbyUtils.createCacheFilePath.
     */
    public static final String NEARBY_CACHE_PREFIX = "nearby_cache";
    
    private final Context mContext;
    private NearbyContext mNearbyContext;

    private MediaServiceProvider mServiceProvider;
    private MediaDeviceFinder mDeviceFinder;
    private ImageViewer mViewer;
    private ViewController mViewController = null;

    /**
     * Static, so a player id taken from an intent by setPendedPlayer lasts beyond one client
     * instance; it is cleared only after changePlayer has been called with it.
     */
    private static String mPendedPlayerId;
    /**
     * Held only while a play request waits for the service provider; the no-argument
     * playPendedPlayer replays it from onCreated.
     */
    private MediaSet mPendedMediaSet;
    private MediaItem mPendedMediaItem;

    /**
     * Id of the activity that last started playback; zoom, move and playNextImage act only when
     * the caller passes this same id. Zero means nothing has played yet.
     */
    private int mLastPlayedActivityId = 0;

    /**
     * True only after the provider was created in the ENABLED state; onDeleted uses it to restart
     * once, and stopAllShareFrameworkService clears it so a deliberate stop is not restarted.
     */
    private boolean mUseAsf = false;
    
    /**
     * Set when a show succeeds or PlayerThread sends an item; cleared on stop, failure, content
     * change, disconnect or removal of the playing viewer. While true, the current viewer is left
     * out of the selectable list.
     */
    private boolean mViewerOnPlaying = false;

    /**
     * figure out right item size when player view rotate at zoom event.
     */
    private int mDisplayItemWidth;
    private int mDisplayItemHeight;
    /**
     * Starts at the shown item's full-image rotation and accumulates rotate() angles modulo 360;
     * zoom adds the caller's rotation on top.
     */
    private int mDisplayItemRotation;

    private static final int NOT_PLAYED_YET = 0;
    
    private static final int FULL_HD_WIDTH = 1920;
    private static final int FULL_HD_HEIGHT = 1080;
    
    /**
     * Merged provider and image-viewer devices; refreshDeviceList rebuilds it and mDeviceListener
     * adds and removes entries, skipping duplicates on add.
     */
    private ArrayList<Device> mDevices = new ArrayList<Device>();

    /**
     * Weak so this client does not keep an activity alive; dialogs are shown only while get()
     * still yields one.
     */
    private WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(null);

    /**
     * Gets an empty message whenever the play state or the viewer list changes; the handler itself
     * decides what to redraw. Null means nobody listens.
     */
    private Handler mUpdateDeviceChangeIconHander = null;

    private final String mCacheFilePrefix;
    
    public NearbyClient(Context context, NearbyContext nearbyContext) {
        mContext = context;
        mNearbyContext = nearbyContext;
        // The external cache directory path plus "/nearby_cache"; every resized file name is
        // derived from this prefix and the source path.
        mCacheFilePrefix = context.getExternalCacheDir() + "/" + NEARBY_CACHE_PREFIX;
    }

    /**
     * Reads the target player id from the intent extras; with no extras bundle any earlier id
     * stays in place.
     */
    public static void setPendedPlayer(Intent intent) {
        Log.d(TAG, "setPendedPlayer");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mPendedPlayerId = bundle.getString("DMRUDN");
        }
    }

    /**
     * Without a pending id nothing happens. With no provider yet, the request is stored for
     * onCreated to replay; with a provider, changePlayer runs at once and the id is cleared so the
     * request is played only once.
     */
    public void playPendedPlayer(int activityId, MediaSet set, MediaItem item) {
        Log.d(TAG, "playPendedPlayer");
        if (mPendedPlayerId != null) {
            if (mServiceProvider == null) {
                Log.d(TAG, "playing is pended. service provider null");
                mPendedMediaSet = set;
                mPendedMediaItem = item;
                mLastPlayedActivityId = activityId;
            } else {
                Log.d(TAG, "play pended item");
                changePlayer(activityId, mPendedPlayerId, item, set);
                mPendedPlayerId = null;
            }
        }
    }

    /**
     * Replays the stored request; it does nothing unless an earlier call stored both set and item
     * before the provider existed.
     */
    public void playPendedPlayer() {
        if (mPendedMediaSet != null && mPendedMediaItem != null) {
            playPendedPlayer(mLastPlayedActivityId, mPendedMediaSet, mPendedMediaItem);
        }
    }
    
    /**
     * Weak so the dialog can be collected after it closes; setDialog replaces it.
     */
    private WeakReference<ChangePlayerListDialog> mRefreshHandlerRef =
            new WeakReference<ChangePlayerListDialog>(null);
    
    public void setDialog(ChangePlayerListDialog dialog) {
        mRefreshHandlerRef = new WeakReference<ChangePlayerListDialog>(dialog);
    }
    
    /**
     * Tells both the icon handler and, if still alive, the player list dialog to show the current
     * devices.
     */
    public void refreshChangePlayerDialogRef() {
        if (mUpdateDeviceChangeIconHander != null) {
            Message.obtain(mUpdateDeviceChangeIconHander).sendToTarget();
        }
        
        ChangePlayerListDialog dialog = mRefreshHandlerRef.get();
        if (dialog != null) {
            dialog.refreshListAdapter();
        }
    }

    /**
     * Asynchronous: onCreated later fills mServiceProvider and mDeviceFinder, so callers cannot
     * use them right after this returns. If framework classes or methods are missing the error is
     * caught and the client stays without a provider.
     */
    public void startAllShareFrameworkService() {
        try {
            Log.i(TAG, "create service provider : ");
            ServiceConnector.createServiceProvider(mContext,
                    new IServiceConnectEventListener() {
    
                        @Override
                        public void onDeleted(ServiceProvider provider) {
                            Log.i(TAG, "ServiceProvider Deleted");
                            // The restart happens at most once per ENABLED creation, because the
                            // flag is cleared before retrying; a second deletion before another
                            // ENABLED creation takes the else branch and drops the provider and
                            // finder.
                            if (mUseAsf) {
                                // process retry once.
                                mUseAsf = false;
                                Log.i(TAG, "ServiceProvider is stopped by system. try restart");
                                ServiceConnector.deleteServiceProvider(mServiceProvider);
                                startAllShareFrameworkService();
                            } else {
                                mServiceProvider = null;
                                mDeviceFinder = null;
                            }
                        }
    
                        @Override
                        public void onCreated(ServiceProvider provider, ServiceState state) {
                            Log.i(TAG, "ServiceProvider Created : " + state);
                            if (state == ServiceState.ENABLED) {
                                mUseAsf = true;  // Normal. try restart if service created by user action.
                            }
                            
                            // Both casts rely on the media service name passed below producing
                            // media provider and finder types.
                            mServiceProvider = (MediaServiceProvider) provider;
                            mDeviceFinder = (MediaDeviceFinder) mServiceProvider.getDeviceFinder();
    
                            Log.d(TAG, "setDeviceFinderEventListener. provider and imageviewer");
                            // One listener serves both device types; it branches on the deviceType
                            // it receives.
                            mDeviceFinder.setDeviceFinderEventListener(
                                    DeviceType.DEVICE_PROVIDER, mDeviceListener);
                            mDeviceFinder.setDeviceFinderEventListener(
                                    DeviceType.DEVICE_IMAGEVIEWER, mDeviceListener);
    
                            // Fills mDevices with the provider and viewer devices the finder
                            // already knows on the local network.
                            refreshDeviceList();
    
                            // When a viewer is already available, the icon handler is told at once
                            // so the change-player icon need not wait for an add event.
                            ArrayList<Device> devices = getCheckedDeviceList(DeviceType.DEVICE_IMAGEVIEWER);
                            if (devices != null && !devices.isEmpty()) {
                                if (mUpdateDeviceChangeIconHander != null) {
                                    Log.d(TAG, "update device change icon handler at first");
                                    Message.obtain(mUpdateDeviceChangeIconHander).sendToTarget();
                                }
                            }
                            // Runs any playback that was requested while the provider was missing.
                            playPendedPlayer();
                        }
                    }, "com.samsung.android.allshare.media"); //$NON-NLS-1$
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "No AllShare Class found! ignore allshare");
        } catch (NoSuchMethodError e) {
            // ignored
        }
    }
    
    /**
     * Keeps mDevices in step with the finder and routes changes: viewer events refresh the player
     * list, provider events mark nearby content dirty.
     */
    private DeviceFinder.IDeviceFinderEventListener mDeviceListener =
            new DeviceFinder.IDeviceFinderEventListener() {

        @Override
        public void onDeviceRemoved(DeviceType deviceType, Device device, ERROR error) {
            Log.d(TAG, "Device Removed!");
            Log.d(TAG, "Device Type : " + deviceType);
            
            Log.d(TAG, "  Name : " + device.getName());
            
            // Removal relies on Device.equals; a device not in the list leaves it unchanged.
            mDevices.remove(device);
            
            if (deviceType == DeviceType.DEVICE_IMAGEVIEWER) {
                // An error dialog appears only if the removed viewer is the one playing (see
                // showDialogDisconnected).
                showDialogDisconnected(device.getID());
                refreshChangePlayerDialogRef();
            } else if (deviceType == DeviceType.DEVICE_PROVIDER) {
                // Marks nearby content dirty in general and for this device id, then sends
                // EXIT_SELECTION_MODE to the gallery facade of the held activity.
                mNearbyContext.notifyDirty();
                mNearbyContext.notifyDirty(device.getID());
                
                GalleryFacade.getInstance((GalleryActivity) mWeakActivity.get())
                        .sendNotification("EXIT_SELECTION_MODE", 0);
            }
        }

        @Override
        public void onDeviceAdded(DeviceType deviceType, Device device, ERROR error) {
            Log.d(TAG, "Device Added : " + deviceType);
            
            Log.d(TAG, "  Model Name : " + device.getModelName());
            Log.d(TAG, "  Name : " + device.getName());
            Log.d(TAG, "  Device Domain : " + device.getDeviceDomain());
            Log.d(TAG, "  Device Type : " + device.getDeviceType());
            
            // Guards against duplicates, since refreshDeviceList may already have added this
            // device.
            if (!mDevices.contains(device)) {
                mDevices.add(device);
            }
            
            if (deviceType == DeviceType.DEVICE_IMAGEVIEWER) {
                refreshChangePlayerDialogRef();
            } else if (deviceType == DeviceType.DEVICE_PROVIDER) {
                mNearbyContext.notifyDirty();
                mNearbyContext.notifyDirty(device.getID());
            }
        }
    };

    /**
     * Rebuilds the list from scratch, providers first and then image viewers, both from the local
     * network domain. Without a finder the old list is kept.
     */
    private void refreshDeviceList() {
        Log.d(TAG, "refresh device list");
        if (mDeviceFinder == null) {
            Log.w(TAG, "ignore refresh for the device list");
        } else {
            mDevices.clear();
            mDevices.addAll(mDeviceFinder.getDevices(Device.DeviceDomain.LOCAL_NETWORK,
                    Device.DeviceType.DEVICE_PROVIDER));
            mDevices.addAll(mDeviceFinder.getDevices(Device.DeviceDomain.LOCAL_NETWORK,
                    Device.DeviceType.DEVICE_IMAGEVIEWER));
            Log.d(TAG, "device count : " + mDevices.size());
        }
    }

    /**
     * Listeners are detached before the finder is dropped so no more device events arrive; mUseAsf
     * is cleared before deleting the provider so onDeleted does not restart it.
     */
    public void stopAllShareFrameworkService() {
        if (mDeviceFinder != null) {
            mDeviceFinder.setDeviceFinderEventListener(DeviceType.DEVICE_IMAGEVIEWER, null);
            mDeviceFinder.setDeviceFinderEventListener(DeviceType.DEVICE_PROVIDER, null);
            mDeviceFinder = null;
        }
        
        if (mServiceProvider != null) {
            mUseAsf = false;    // destroyed by user action. do not restart.
            ServiceConnector.deleteServiceProvider(mServiceProvider);
            mServiceProvider = null;
        }
    }
    
    /**
     * Filters mDevices by type, skipping nulls, and returns whatever
     * DeviceChecker.getDeviceCheckedList gives for that list; callers treat a null result as
     * empty.
     */
    public ArrayList<Device>  getCheckedDeviceList(DeviceType deviceType) {
        ArrayList<Device> list = new ArrayList<Device>();
        if (mDevices != null) {
            for (int index = 0; index < mDevices.size(); index++) {
                Device device = mDevices.get(index);
                if (device != null && device.getDeviceType() == deviceType) {
                    list.add(device);
                }
            }
        }
        return DeviceChecker.getDeviceCheckedList(list);
    }

    /**
     * Wraps each checked viewer in a ChangePlayerItem and leaves out the viewer now showing, so
     * the dialog offers other targets only. Example: viewers A and B with A playing yield a list
     * holding B alone.
     */
    public ArrayList<ChangePlayerItem> getDisplayDeviceList() {
        ArrayList<ChangePlayerItem> list = new ArrayList<ChangePlayerItem>();
        
        ArrayList<Device> imgviewer = getCheckedDeviceList(DeviceType.DEVICE_IMAGEVIEWER);
        
        if (imgviewer != null) {
            for (Device device : imgviewer) {
                ChangePlayerItem data;
                data = new ChangePlayerItem(device.getIcon(), device.getName(),
                            ChangePlayerItem.TYPE_NEARBY,
                            device.getID(),
                            device);
                
                // remove from view if it's on playing
                if (mViewerOnPlaying && mViewer != null && mViewer.getID() != null) {
                    if (mViewer.getID().equals(device.getID())) {
                        continue;
                    }
                }
                
                list.add(data);
            }
        }

        return list;
    }

    /**
     * Zero before the provider exists; otherwise the number of checked image viewers, counting a
     * playing one that getDisplayDeviceList would leave out.
     */
    public int getDisplayDeviceListCount() {
        if (mServiceProvider == null) {
            return 0;
        } else {
            ArrayList<Device> list = getCheckedDeviceList(DeviceType.DEVICE_IMAGEVIEWER);
            return (list == null) ? 0 : list.size();
        }
    }

    /**
     * Shows an error only when the given provider id is no longer among the checked provider
     * devices and the activity is alive and not finishing. A null id or null device list returns
     * without a dialog.
     */
    public void showDmsDisconnectedDialog(String dmsid) {
        ArrayList<Device> devices = getCheckedDeviceList(DeviceType.DEVICE_PROVIDER);

        if (dmsid == null || devices == null) {
            return;
        }

        boolean containsDms = false;
        for (Device device : devices) {
            if (dmsid.equals(device.getID())) {
                containsDms = true;
                break;
            }
        }
        if (!containsDms) {
            Log.d(TAG, "showDmsDisconnected!");
            Activity activity = mWeakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                   .setIconAttribute(android.R.attr.alertDialogIcon)
                   .setTitle(R.string.error)
                   .setMessage(R.string.allshare_contents_location_is_not_available)
                   .setPositiveButton(R.string.ok,
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                       }
                   })
                   .create()
                   .show();
            }
        }
    }

    public void showDialogDisconnected(String deviceId) {
        Log.d(TAG, "showDialogDisconnected");
        Log.d(TAG, "    viewer was playing? " + mViewerOnPlaying);
        
        // Only the loss of the viewer now showing matters; the viewer and play flag are dropped
        // before the dialog is built.
        if (mViewerOnPlaying && mViewer != null && mViewer.getID().equals(deviceId)) {
            mViewer = null;
            mViewerOnPlaying = false;
            final Activity activity = mWeakActivity.get();
            if (activity != null) {
                new AlertDialog.Builder(activity)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.error)
                    .setMessage(R.string.allshare_player_is_not_available)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            }
        }
    }
    
    /**
     * Entry point from the player chooser. Choosing the current viewer again or the local-device
     * entry ends remote play; otherwise the viewer is looked up among checked devices, listeners
     * are attached, the activity id is recorded and the item is queued.
     */
    public void changePlayer(int activityId, String deviceId, MediaItem item, MediaSet set) {
        if (deviceId == null) {
            Log.e(TAG, "", new Exception("cannot play image through image viewer!"));
            return;
        }
        
        // Example: tapping the viewer already in use turns remote play off instead of re-sending
        // the image.
        if ((mViewer != null && mViewer.getID().equals(deviceId))
                || deviceId.equals(mContext.getString(R.string.allshare_nearby_my_device))) {
            disconnectWithPlayDevice();
            return;
        }
        
        ArrayList<Device> imgviewer = getCheckedDeviceList(DeviceType.DEVICE_IMAGEVIEWER);

        ImageViewer selectedViewer = null;

        if (imgviewer != null) {
            for (Device device : imgviewer) {
                if (deviceId.equals(device.getID())) {
                    selectedViewer = (ImageViewer) device;
                    break;
                }
            }
            
            // An id not in the checked list leaves the current state unchanged.
            if (selectedViewer == null) {
                Log.w(TAG, "No such device : " + deviceId);
                return;
            }
            
            // Listeners are set on the chosen viewer before anything is queued, so its state
            // changes and show responses reach this client.
            selectedViewer.setEventListener(new IImageViewerEventListener() {
                @Override
                public void onDeviceChanged(ImageViewerState imgViewerState, ERROR error) {
                    if (imgViewerState != null) {
                        Log.d(TAG, "onDeviceChanged : " + imgViewerState.name());
                    }
                    if (error != ERROR.SUCCESS) {
                        Log.d(TAG, "        Error : " + error);
                    }
                    // The controller is taken from mViewer, which PlayerThread sets to this viewer
                    // before calling show; connect runs only when not yet connected, so repeated
                    // SHOWING events do not connect twice.
                    if (imgViewerState == ImageViewer.ImageViewerState.SHOWING) {
                        mViewController = mViewer.getViewController();
                        Log.d(TAG, "mViewerController : " + String.valueOf(mViewController));
                        if (mViewController != null) {
                            Log.d(TAG, "    isConnected ? " + mViewController.isConnected());
                        }
                        if (mViewController != null && !mViewController.isConnected()) {
                            
                            mViewController.setEventListener(new ViewController.IEventListener() {
                                @Override
                                public void onDisconnected(ViewController viewController,
                                        ERROR error) {
                                    Log.d(TAG, "ViewController is disconnected");
                                }
                            });

                            mViewController.setResponseListener(
                                    new ViewController.IResponseListener() {
                                @Override
                                public void onConnectResponseReceived(ViewController viewController, ERROR error) {
                                    Log.i(TAG, "Response : ViewController is connected");
                                }
                                @Override
                                public void onDisconnectResponseReceived(ViewController viewController, ERROR error) {
                                    Log.i(TAG, "Response : ViewController is disconnected");
                                }
                            });
                            mViewController.connect();
                            Log.d(TAG, "mViewerController.connect() called");
                        }
                    } else if (imgViewerState == ImageViewer.ImageViewerState.STOPPED) {
                        if (mViewController != null) {
                            mViewController.disconnect();
                            mViewController = null;
                        }
                    } else if (imgViewerState == ImageViewer.ImageViewerState.CONTENT_CHANGED) {
                        if (mViewController != null) {
                            mViewController.disconnect();
                            mViewController = null;
                        }
                        mViewer = null;
                        mViewerOnPlaying = false;

                        if (mUpdateDeviceChangeIconHander != null) {
                            Message.obtain(mUpdateDeviceChangeIconHander).sendToTarget();
                        }
                    }
                }
            });
            
            selectedViewer.setResponseListener(new IImageViewerResponseListener() {
                @Override
                public void onStopResponseReceived(ERROR error) {
                    Log.d(TAG, "onStopResponseReceived : " + error);

                    mViewerOnPlaying = false;
                    if (mUpdateDeviceChangeIconHander != null) {
                        Message.obtain(mUpdateDeviceChangeIconHander).sendToTarget();
                    }
                }

                @Override
                public void onShowResponseReceived(Item item, ContentInfo contentInfo, ERROR error) {
                    if (item != null) {
                        Log.d(TAG, "onShowResponseReceived : " + error);
                    }
                    // SUCCESS marks playing and updates the icon; argument, object and generic
                    // failures show the unsupported-file toast; any other error shows the
                    // player-not-available toast. Each failure path clears the play flag.
                    switch (error) {
                    case SUCCESS:
                        mViewerOnPlaying = true;
                        if (mUpdateDeviceChangeIconHander != null) {
                            Message.obtain(mUpdateDeviceChangeIconHander).sendToTarget();
                        }
                        break;
                    case INVALID_ARGUMENT:
                    case INVALID_OBJECT:
                    case FAIL:
                        mViewerOnPlaying = false;
                        Toast.makeText(mContext, R.string.unsupported_file, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        mViewerOnPlaying = false;
                        Toast.makeText(mContext,
                                R.string.allshare_player_is_not_available,
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                }

                @Override
                public void onGetStateResponseReceived(ImageViewerState state, ERROR error) {
                    Log.d(TAG, "onGetStateResponseReceived");
                }
            });

            // Recorded before queueing so later zoom, move and playNextImage calls from this
            // activity are accepted.
            mLastPlayedActivityId = activityId;
            playImage(selectedViewer, set, item);
        } else {
            Log.w(TAG, "no player to change");
        }
    }

    /**
     * Follows gallery browsing: only the activity that started playback may push the next item,
     * only images are sent, and only while a viewer is set.
     */
    public void playNextImage(int activityId, MediaSet set, MediaItem item) {
        if (mLastPlayedActivityId == activityId) {
            if (mViewer != null && item.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
                playImage(mViewer, set, item);
            }
        }
    }
    
    /**
     * One queued show request; it captures its viewer so the request keeps its target even if
     * mViewer changes later.
     */
    private class PlayInfo {
        public ImageViewer viewer;
        public MediaSet mediaSet;
        public MediaItem item;
        
        public PlayInfo(ImageViewer iv, MediaSet set, MediaItem mi) {
            viewer = iv;
            mediaSet = set;
            item = mi;
        }
    }
    
    /**
     * Filled by playImage on the caller's thread and drained by PlayerThread, hence a concurrent
     * queue.
     */
    private ConcurrentLinkedQueue<PlayInfo> mPlayInfoQueue =
            new ConcurrentLinkedQueue<PlayInfo>();
    
    /**
     * Static FIFO of resized cache files shared by all clients; once it holds more than
     * CACHE_QUEUE_MAX entries the oldest is deleted. Example: the 31st resize removes the first
     * file.
     */
    private static LinkedList<String> mCachedFileList = new LinkedList<String>();
    private static final int CACHE_QUEUE_MAX = 30;
    
    private PlayerThread mPlayerThread;
    
    /**
     * Queues the request, then either wakes the running thread by notifying under its monitor,
     * matching the wait in run, or starts a new thread if none is alive.
     */
    private void playImage(ImageViewer viewer, MediaSet mediaSet, MediaItem item) {
        mPlayInfoQueue.offer(new PlayInfo(viewer, mediaSet, item));
        
        if (mPlayerThread != null && mPlayerThread.isAlive()) {
            synchronized(mPlayerThread) {
                mPlayerThread.notify();
            }
        } else {
            Log.d(TAG, "new player thread, run");
            mPlayerThread = new PlayerThread();
            mPlayerThread.start();
        }
    }

    /**
     * Sends queued requests on its own thread, because preparing an item may decode and re-encode
     * a large image. After each show it waits up to a minute for another request and ends if none
     * is queued.
     */
    private class PlayerThread extends Thread {
        @Override
        public void run() {
            setName(PlayerThread.class.getSimpleName());
            
            Looper.prepare();

            do {
                PlayInfo info = null;

                // only the latest queued item is shown
                while (mPlayInfoQueue.isEmpty() != true) {
                    // Earlier entries are polled and dropped; example: three quick swipes queue
                    // three requests and only the third is shown.
                    info = mPlayInfoQueue.poll();
                }
                // An empty queue here ends the thread by returning directly.
                if (info == null) {
                    Log.e(TAG, "play info is null");
                    return;
                }
                // May resize the file into the cache, which can be slow; a null item ends the
                // thread.
                Item item = prepareItem(info.item, info.mediaSet);
                if (item == null) {
                    Log.e(TAG, "playing image to player has been cancelled, item to show is null");
                    return;
                }
                
                // Requests that arrived while preparing make this result stale; continue jumps to
                // the loop condition, which holds, so the newest request is picked up.
                if (mPlayInfoQueue.isEmpty() == false) {
                    Log.d(TAG, mPlayInfoQueue.size() + " item inserted while preparing item");
                    continue;
                }

                // When the target viewer changed, the previous one is stopped before the new one
                // shows.
                if (mViewer != null) {
                    if (mViewer != info.viewer) {
                        Log.w(TAG, "stop previous viewer. is changed");
                        mViewer.stop();
                    }
                }
                
                Log.i(TAG, "show item to player : " + info.viewer);
                // The viewer and play flag are set before show so callbacks and getOnPlayingPlayer
                // already see the new target.
                mViewer = info.viewer;
                mViewerOnPlaying = true;
                mViewer.show(item, null);
                // Records size and rotation for later zoom calls; videos leave the old values.
                updateDisplayItemInfo(info.mediaSet, info.item);
                
                try {
                    synchronized (this) {
                        Log.w(TAG, "wait next item");
                        // Waits on this thread's own monitor, the one playImage notifies; a notify
                        // or the 60-second timeout ends the wait, and an empty queue then ends the
                        // thread.
                        wait(60 * 1000);
                    }
                    
                    if (mPlayInfoQueue.isEmpty()) {
                        Log.d(TAG, "kill thread queue is empty");
                        break;
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "interrupted", e);
                }
            } while (mPlayInfoQueue.isEmpty() == false);

            // Reached only through the break or the loop condition; the early returns above skip
            // it.
            Looper.myLooper().quit();
        }
    };
    
    /**
     * Builds the Item to send. Without a file path it uses the nearby item's own Item or wraps a
     * content or http Uri, and any other scheme gives null. With a path it tries to downsize to
     * fit 1920x1080, restores JPEG orientation on the copy and tracks the copy in the cache list.
     */
    private Item prepareItem(MediaItem item, MediaSet set) {
        if (item == null) {
            return null;
        }

        String path = item.getFilePath();
        String mime = item.getMimeType();
        Item itemToShow = null;

        if (path == null) {
            if (item instanceof NearbyImage) {
                itemToShow = ((NearbyImage) item).getItemToShow();
            } else {
                Uri uri = item.getContentUri();
                if (uri == null) {
                    return null;
                }
                if ("content".equals(uri.getScheme())) {
                    itemToShow = new Item.LocalContentBuilder(
                            uri.toString(), mime).build();
                } else if ("http".equals(uri.getScheme())) {
                    itemToShow = new Item.WebContentBuilder(uri, mime).build();
                }
            }
        } else {
            String resizedPath = NearbyUtils.createCacheFilePath(mCacheFilePrefix, path);
            boolean resized = compressForDmr(path, resizedPath, FULL_HD_WIDTH, FULL_HD_HEIGHT);
            // Example: a 1280x720 file is not resized and is sent from its original path; a failed
            // resize also falls back to the original.
            String showingPath = (resized == true ? resizedPath : path);
            
            // Bitmap.compress writes no EXIF, so the source orientation tag is copied onto the
            // resized JPEG; the check uses the source mime type, while the resized file is always
            // JPEG.
            if (resized && "image/jpeg".equals(mime)) {
                copyExifOrientation(path, showingPath);
            }
            
            itemToShow = new Item.LocalContentBuilder(showingPath, mime)
                    .setTitle(item.getName()).build();
            
            if (resized) {
                mCachedFileList.offer(resizedPath);
                if (mCachedFileList.size() > CACHE_QUEUE_MAX) {
                    NearbyUtils.deletePreviousCache(mCachedFileList.poll());
                }
            }
        }

        return itemToShow;
    }

    /**
     * Stores width, height and rotation of the shown image for zoom. A zero size falls back to
     * detail values; a cast or parse failure returns early and leaves the previous rotation in
     * place.
     */
    private void updateDisplayItemInfo(MediaSet set, MediaItem item) {
        if (item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) {
            return;
        }
        
        mDisplayItemWidth = item.getWidth();
        mDisplayItemHeight = item.getHeight();
        
        if (mDisplayItemWidth == 0 || mDisplayItemHeight == 0) {
            MediaDetails details = item.getDetails();
            try {
                    // detail keys 12 and 13: width and height
                    String width = (String) details.getDetail(12);
                    String height = (String) details.getDetail(13);
                    if (width != null) {
                        mDisplayItemWidth = Integer.parseInt(width);
                    }
                    if (height != null) {
                        mDisplayItemHeight = Integer.parseInt(height);
                    }
            } catch (Exception e) {
                Log.i(TAG, "unsupported file");
                return;
            }
        }
        mDisplayItemRotation = item.getFullImageRotation();
    }
    
    /**
     * Ends remote play: disconnects the controller, stops the viewer unless it already reports
     * STOPPED, forgets it, clears the play flag and tells the icon handler.
     */
    public void disconnectWithPlayDevice() {
        if (mViewController != null) {
            mViewController.disconnect();
            mViewController = null;
        }
        stopPlayer();
        mViewer = null;

        mViewerOnPlaying = false;
        if (mUpdateDeviceChangeIconHander != null) {
            Message.obtain(mUpdateDeviceChangeIconHander).sendToTarget();
        }
    }

    private void stopPlayer() {
        Log.e(TAG, "stop player called");
        if (mViewer != null) {
            ImageViewerState state = mViewer.getViewerState();
            if (state != ImageViewerState.STOPPED) {
                mViewer.stop();
            }
        }
    }

    /**
     * Starts the service when no finder exists yet; otherwise only re-reads the device list.
     */
    public void refresh() {
        if (mDeviceFinder == null) {
            startAllShareFrameworkService();
        } else {
            refreshDeviceList();
        }
    }

    public void setActivity(Activity activity) {
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Forwards a pinch only when this activity owns playback and the controller is connected.
     * transformType 0 zooms about the view centre, e.g. a 1920x1080 view gives (960, 540); other
     * types use the touch point. The rotation sent is the caller's plus the stored item rotation.
     */
    public void zoom(int activityId, float x, float y, int transformType, int rotation) {
        if (mLastPlayedActivityId == activityId) {
            if (mViewController != null && mViewController.isConnected()) {
                Log.d(TAG, "zoom : x : " + x + ", y : " + y + ", scale : " + transformType);
                int viewWidth = mViewController.getViewWidth();
                int viewHeight = mViewController.getViewHeight();
                if (transformType == 0) {
                    mViewController.zoom(viewWidth / 2, viewHeight / 2,
                            transformType, rotation + mDisplayItemRotation,
                            mDisplayItemWidth, mDisplayItemHeight);
                } else {
                    mViewController.zoom((int) x, (int) y, transformType,
                            rotation + mDisplayItemRotation,
                            mDisplayItemWidth, mDisplayItemHeight);
                }
            } else {
                Log.d(TAG, "ignore zoom. "
                                    + ((mViewController == null) ? "viewcontroller null"
                                            : mViewController.isConnected()));
            }
        }
    }

    /**
     * Pans the remote view to the touch point cast to int; ignored unless this activity started
     * playback and the controller is connected.
     */
    public void move(int activityId, float x, float y, boolean moveToDestination) {
        if (mLastPlayedActivityId == activityId) {
            if (mViewController != null && mViewController.isConnected()) {
                mViewController.move((int) x, (int) y, moveToDestination);
            }
        }
    }

    public boolean isOnPlaying() {
        return mViewerOnPlaying;
    }

    /**
     * Null unless a viewer is set and playing; a new ChangePlayerItem is built on each call.
     */
    public ChangePlayerItem getOnPlayingPlayer() {
        return (mViewer == null || !mViewerOnPlaying)
                ? null
                : new ChangePlayerItem(mViewer.getIcon(), mViewer.getName(),
                        ChangePlayerItem.TYPE_NEARBY, mViewer.getID(),
                        mViewer);
    }

    /**
     * Holds one handler only; a later call replaces the earlier one.
     */
    public void addUpdateDeviceChangeIconHander(Handler hander) {
        mUpdateDeviceChangeIconHander = hander;
    }
    
    public void removeUpdateDeviceChangeIconHander() {
        mUpdateDeviceChangeIconHander = null;
    }
    
    /**
     * Decodes bounds only, then picks a sample size from FULL_HD_WIDTH. With no sampling needed
     * and the image already within width x height it returns false and writes nothing. Otherwise
     * it decodes sampled pixels, scales them to fit, writes a quality-90 JPEG to destPath and
     * returns whether compress succeeded; decode or write errors give false.
     */
    public boolean compressForDmr(String srcPath, String destPath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize =
                BitmapUtils.computeSampleSizeLarger(
                        options.outWidth, options.outHeight, FULL_HD_WIDTH);
        if (options.inSampleSize == 1) {
            // Example: 1280x720 against 1920x1080 fits, so the caller keeps the original path.
            if (width >= options.outWidth && height >= options.outHeight) {
                return false;
            }
        }

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            Log.w(TAG, "cannnot decode file for compress");
            return false;
        }
        
        bitmap = resizeDownTo(bitmap, width, height);
        
        File file = new File(destPath);
        OutputStream outStream = null;
        boolean success = false;
        try {
            file.createNewFile();
            outStream = new FileOutputStream(file);
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "resized to " + options.outWidth + " x " + options.outHeight);
            Utils.closeSilently(outStream);
        }
    
        return success;
    }
    
    /**
     * Uses the smaller axis ratio so the result fits inside width x height with the aspect kept.
     * Example: 2000x1500 into 1920x1080 gives scaleX 0.96, scaleY 0.72, scale 0.72, output
     * 1440x1080. The source bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap resizeDownTo(Bitmap bitmap, int width, int height) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float scaleX = (float) width / srcWidth;
        float scaleY = (float) height / srcHeight;
        float scale = Math.min(scaleX, scaleY);
        // Bitmap.getConfig can return null; ARGB_8888 is then used for the new bitmap.
        Config config = bitmap.getConfig() == null
                ? Config.ARGB_8888
                : bitmap.getConfig();
        Bitmap rescaledBitmap = Bitmap.createBitmap(
                Math.round(srcWidth * scale), Math.round(srcHeight * scale), config);
        Canvas canvas = new Canvas(rescaledBitmap);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        
        return rescaledBitmap;
    }
    
    /**
     * Adds the angle to the stored rotation modulo 360 and sends it; example: 270 + 90 gives 0.
     * Java's % keeps the sign, so 0 + -90 gives -90. Ignored unless the controller is connected.
     */
    public void rotate(int angle) {
        if (mViewController != null && mViewController.isConnected()) {
            mDisplayItemRotation = (mDisplayItemRotation + angle) % 360;
            mViewController.setViewAngle(mDisplayItemRotation);
        }
    }

    /**
     * Copies only the orientation tag; on any failure the trace is printed and the copy keeps no
     * orientation.
     */
    private void copyExifOrientation(String srcPath, String destPath) {
        try {
            ExifInterface oldExif = new ExifInterface(srcPath);
            ExifInterface newExif = new ExifInterface(destPath);
    
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    oldExif.getAttribute(ExifInterface.TAG_ORIENTATION));
    
            newExif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only NearbyImage items are downloaded, each through its own Item; other types are ignored.
     * The provider string is passed straight to the downloader.
     */
    public void download(String provider, MediaItem item) {
        if (item instanceof NearbyImage) {
            NearbyImage image = (NearbyImage) item;
            ArrayList<Item> items = new ArrayList<Item>();
            items.add(image.getItemToShow());
            mServiceProvider.getDownloader().Download(provider, items);
        }
    }
    
    /**
     * Collects the Items of NearbyImage entries and sends them in one request; other objects are
     * skipped, so a list with none of them still sends an empty request.
     */
    public void download(String provider, ArrayList<MediaObject> items) {
        ArrayList<Item> resultTemp = new ArrayList<Item>();
        MediaObject object = null;
        for (MediaObject obj : items) {
            object = obj;
            if (object instanceof NearbyImage) {
                NearbyImage image = (NearbyImage) object;
                resultTemp.add(image.getItemToShow());
            }
        }

        mServiceProvider.getDownloader().Download(provider, resultTemp);
    }
}
