/*
 * Stand-in for com.samsung.android.allshare.media.MediaDeviceFinder of the AllShare (DLNA)
 * framework SDK, which discovers media devices on the local network. The stand-in's network is a
 * setting: Settings.Global "allshare_image_viewers" names the players, comma-separated (none when
 * unset); it lists no media servers. A player keeps its identity while the setting names it, and
 * the listeners hear of players joining and leaving as the setting changes, on the main thread.
 */
package com.samsung.android.allshare.media;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.samsung.android.allshare.Device;
import com.samsung.android.allshare.DeviceFinder;
import com.samsung.android.allshare.ERROR;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/** Lists the media devices of the network. */
public class MediaDeviceFinder extends DeviceFinder {
    /** Settings.Global key with the names of the players on the network, comma-separated. */
    public static final String SETTING_IMAGE_VIEWERS = "allshare_image_viewers";

    private final Context mContext;
    private Map<String, ImageViewer> mViewers = new HashMap<String, ImageViewer>();
    private final Map<Device.DeviceType, IDeviceFinderEventListener> mListeners =
            new EnumMap<Device.DeviceType, IDeviceFinderEventListener>(Device.DeviceType.class);
    /** The players last told to the listeners. */
    private ArrayList<Device> mKnownViewers = new ArrayList<Device>();
    private ContentObserver mSettingObserver;

    MediaDeviceFinder(Context context) {
        mContext = context;
    }

    /** The devices of the type in the domain, in the order the setting names them. */
    public synchronized ArrayList<Device> getDevices(Device.DeviceDomain domain, Device.DeviceType type) {
        ArrayList<Device> devices = new ArrayList<Device>();
        if (domain != Device.DeviceDomain.LOCAL_NETWORK || type != Device.DeviceType.DEVICE_IMAGEVIEWER) {
            return devices;
        }
        String names = Settings.Global.getString(mContext.getContentResolver(), SETTING_IMAGE_VIEWERS);
        Map<String, ImageViewer> named = new HashMap<String, ImageViewer>();
        for (String name : names == null ? new String[0] : names.split(",")) {
            name = name.trim();
            if (name.isEmpty() || named.containsKey(name)) {
                continue;
            }
            ImageViewer viewer = mViewers.get(name);
            named.put(name, viewer != null ? viewer : new ImageViewer(name));
            devices.add(named.get(name));
        }
        mViewers = named;
        return devices;
    }

    /** Sets the listener for devices of the type joining or leaving; null removes it. */
    public synchronized void setDeviceFinderEventListener(Device.DeviceType type,
            IDeviceFinderEventListener listener) {
        if (listener == null) {
            mListeners.remove(type);
        } else {
            mListeners.put(type, listener);
        }
        if (!mListeners.isEmpty() && mSettingObserver == null) {
            mKnownViewers = getDevices(Device.DeviceDomain.LOCAL_NETWORK, Device.DeviceType.DEVICE_IMAGEVIEWER);
            mSettingObserver = new ContentObserver(new Handler(mContext.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    reportChanges();
                }
            };
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(SETTING_IMAGE_VIEWERS), false, mSettingObserver);
        } else if (mListeners.isEmpty() && mSettingObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mSettingObserver);
            mSettingObserver = null;
        }
    }

    /** Tells the players' listener which players left and which joined since it was last told. */
    private void reportChanges() {
        ArrayList<Device> before;
        ArrayList<Device> now;
        IDeviceFinderEventListener listener;
        synchronized (this) {
            before = mKnownViewers;
            now = getDevices(Device.DeviceDomain.LOCAL_NETWORK, Device.DeviceType.DEVICE_IMAGEVIEWER);
            mKnownViewers = now;
            listener = mListeners.get(Device.DeviceType.DEVICE_IMAGEVIEWER);
        }
        if (listener == null) {
            return;
        }
        for (Device device : before) {
            if (!now.contains(device)) {
                listener.onDeviceRemoved(Device.DeviceType.DEVICE_IMAGEVIEWER, device, ERROR.SUCCESS);
            }
        }
        for (Device device : now) {
            if (!before.contains(device)) {
                listener.onDeviceAdded(Device.DeviceType.DEVICE_IMAGEVIEWER, device, ERROR.SUCCESS);
            }
        }
    }
}
