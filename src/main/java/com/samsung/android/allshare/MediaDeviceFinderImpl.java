/*
 * Connects app-side device discovery to the AllShare service, using synchronous CVMessage requests
 * for queries and subscribed service events for add/remove notices. Two static tables translate
 * each supported device type to its discovery event ID and back. setDeviceFinderEventListener
 * subscribes mEventHandler to a type's event when that type gets its first listener, and
 * unsubscribes it when the listener is cleared. Both the event handler and the
 * getDevice/getDevices queries pass device bundles through getDeviceFromMap, which keeps one
 * wrapper per device ID per type, so events and repeated lookups hand out the same object until a
 * REMOVED event evicts it. Public calls first check that the connector exists and reports a
 * connection; cleanup clears and nulls all of this state.
 */
package com.samsung.android.allshare;

import android.os.Bundle;

import com.samsung.android.allshare.media.MediaDeviceFinder;
import com.sec.android.allshare.iface.CVMessage;

import java.util.ArrayList;
import java.util.HashMap;

final class MediaDeviceFinderImpl extends MediaDeviceFinder {
    private final static String TAG_CLASS = "MediaDeviceFinderImpl";

    /**
     * Each supported device type mapped to the event ID whose subscription delivers its discovery
     * notices; a type missing here cannot be given a listener.
     */
    private static HashMap<Device.DeviceType, String> mDeviceTypeToEventMap = null;
    static {
        mDeviceTypeToEventMap = new HashMap<Device.DeviceType, String>();
        mDeviceTypeToEventMap.put(Device.DeviceType.DEVICE_PROVIDER, "com.sec.android.allshare.event.EVENT_PROVIDER_DISCOVERY");
        mDeviceTypeToEventMap.put(Device.DeviceType.DEVICE_AVPLAYER, "com.sec.android.allshare.event.EVENT_AV_PLAYER_DISCOVERY");
        mDeviceTypeToEventMap.put(Device.DeviceType.DEVICE_IMAGEVIEWER, "com.sec.android.allshare.event.EVENT_IMAGE_VIEWER_DISCOVERY");
        mDeviceTypeToEventMap.put(Device.DeviceType.DEVICE_KIES, "com.sec.android.allshare.event.EVENT_KIES_SYNC_SERVER_DISCOVERY");
    }

    /**
     * Inverse of the table above, used by the event handler to learn which type an incoming event
     * concerns; both tables hold the same four pairs and must change together.
     */
    private static HashMap<String, Device.DeviceType> mDeviceEventToDeviceTypeMap = null;
    static {
        mDeviceEventToDeviceTypeMap = new HashMap<String, Device.DeviceType>();
        mDeviceEventToDeviceTypeMap.put("com.sec.android.allshare.event.EVENT_PROVIDER_DISCOVERY", Device.DeviceType.DEVICE_PROVIDER);
        mDeviceEventToDeviceTypeMap.put("com.sec.android.allshare.event.EVENT_AV_PLAYER_DISCOVERY", Device.DeviceType.DEVICE_AVPLAYER);
        mDeviceEventToDeviceTypeMap.put("com.sec.android.allshare.event.EVENT_IMAGE_VIEWER_DISCOVERY", Device.DeviceType.DEVICE_IMAGEVIEWER);
        mDeviceEventToDeviceTypeMap.put("com.sec.android.allshare.event.EVENT_KIES_SYNC_SERVER_DISCOVERY", Device.DeviceType.DEVICE_KIES);
    }

    /**
     * One listener per discovery event ID. Whether the stored value was null before a change
     * decides whether setDeviceFinderEventListener subscribes, unsubscribes or does neither.
     */
    private HashMap<String, DeviceFinder.IDeviceFinderEventListener> mDiscoveryListenerMap = new HashMap<String, DeviceFinder.IDeviceFinderEventListener>();
    /**
     * Per-type caches keyed by the device's BUNDLE_STRING_ID, filled lazily by getDeviceFromMap
     * and emptied entry by entry by removeDeviceFromMap.
     */
    private HashMap<String, ProviderImpl> mProviderMap = new HashMap<String, ProviderImpl>();
    private HashMap<String, AVPlayerImpl> mAVPlayerMap = new HashMap<String, AVPlayerImpl>();
    private HashMap<String, ImageViewerImpl> mImageViewerMap = new HashMap<String, ImageViewerImpl>();
    private HashMap<String, KiesDeviceImpl> mKiesDeviceMap = new HashMap<String, KiesDeviceImpl>();

    private IAllShareConnector mAllShareConnector;

    private AllShareEventHandler mEventHandler;

    /**
     * A null connector is only logged and the field stays null, so every later public call returns
     * early, empty or null.
     */
    MediaDeviceFinderImpl(IAllShareConnector allShareConnector) {
        mAllShareConnector = null;
        // The handler runs on the looper from ServiceConnector.getMainLooper(), so listener
        // callbacks arrive on that looper's thread.
        mEventHandler = new AllShareEventHandler(ServiceConnector.getMainLooper()) {
            @Override
            public void handleEventMessage(CVMessage cvm) {
                String evt_id = cvm.getEventID();
                DeviceFinder.IDeviceFinderEventListener listener = null;
                try {
                    // The listener can be null if none is registered for this event ID; the device
                    // is then still cached or evicted below, but no one is notified.
                    listener = mDiscoveryListenerMap.get(evt_id);
                } catch (Exception e) {
                    DLog.w_api(TAG_CLASS, "mEventHandler.handleEventMessage : Exception", e);
                }

                // Null for an event ID that is not in the table.
                Device.DeviceType deviceType = mDeviceEventToDeviceTypeMap.get(evt_id);

                Bundle msgBundle = cvm.getBundle();
                String eventType = msgBundle.getString("BUNDLE_STRING_TYPE");
                Bundle deviceBundle = msgBundle.getParcelable("BUNDLE_PARCELABLE_DEVICE");
                if (deviceBundle == null) {
                    DLog.w_api(TAG_CLASS, "mEventHandler.handleEventMessage : deviceBundle is null");
                    return;
                }

                // Both ADDED and REMOVED resolve the wrapper first: for ADDED this creates and
                // caches it, and for REMOVED it returns the cached instance, so the listener gets
                // the same object it was given on add.
                Device device = getDeviceFromMap(deviceBundle, deviceType);
                if (device == null) {
                    DLog.w_api(TAG_CLASS, "mEventHandler.handleEventMessage : device is null");
                    return;
                }

                if ("ADDED".equals(eventType)) {
                    if (listener != null) {
                        try {
                            // The Exception and Error catches keep a throwing listener from
                            // escaping the handler; an add is always reported with ERROR.SUCCESS.
                            listener.onDeviceAdded(deviceType, device, ERROR.SUCCESS);
                            DLog.i_api(TAG_CLASS, "[ADDED] " + device);
                        } catch (Exception e) {
                            DLog.w_api(TAG_CLASS, "[ADDED] Exception", e);
                        } catch (Error err) {
                            DLog.w_api(TAG_CLASS, "[ADDED] Error", err);
                        }
                    }
                } else if ("REMOVED".equals(eventType)) {
                    try {
                        // Eviction happens before the listener is called, so a lookup of the same
                        // ID made from inside onDeviceRemoved builds a fresh wrapper rather than
                        // returning the removed one.
                        removeDeviceFromMap(deviceBundle, deviceType);
                        // The service's error string is turned into an ERROR value via
                        // stringToEnum and passed to the listener as the removal reason.
                        ERROR error = ERROR.stringToEnum(msgBundle.getString("BUNDLE_ENUM_ERROR"));

                        if (listener != null) {
                            listener.onDeviceRemoved(deviceType, device, error);
                            DLog.i_api(TAG_CLASS, "[REMOVED] " + device);
                        }
                    } catch (Exception e) {
                        DLog.w_api(TAG_CLASS, "[REMOVED] Exception", e);
                    } catch (Error err){
                        DLog.w_api(TAG_CLASS, "[REMOVED] Exception", err);
                    }

                } else {
                    // Any other event type is logged and ignored, although getDeviceFromMap above
                    // may already have cached a wrapper for the device.
                    DLog.w_api(TAG_CLASS, "mEventHandler.handleEventMessage : eventType="+eventType);
                }
            }
        };

        if (allShareConnector == null) {
            DLog.w_api(TAG_CLASS, "Connection FAIL: AllShare Service Connector does not exist");
        } else
            mAllShareConnector = allShareConnector;
    }

    /**
     * Asks the service to refresh discovery for every type, tagging the request with this app's
     * package name, or an empty string when that name is null.
     */
    @Override
    public final void refresh()
    {
        DLog.i_api(TAG_CLASS, "refresh");

        if (mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected()) {
            DLog.w_api(TAG_CLASS, "refresh : mAllShareConnector is null");
            return;
        }

        String applicationID = ServiceConnector.getContext().getPackageName();
        if( applicationID == null )
        {
            applicationID = "";
        }

        SyncActionInvoker builder = new SyncActionInvoker("com.sec.android.allshare.action.ACTION_DEVICE_FINDER_REFRESH");
        builder.putString("BUNDLE_STRING_ID", applicationID);
        builder.invoke();
    }


    /**
     * Refreshes one type only. String.valueOf turns a null type into the text "null" instead of
     * throwing, and that text is sent as the type.
     */
    @Override
    public void refresh(Device.DeviceType deviceType) {
        DLog.i_api(TAG_CLASS, "refresh(" + deviceType + ")");
        if (mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected()) {
            DLog.w_api(TAG_CLASS, "refresh("+deviceType+") : mAllShareConnector is null");
            return;
        }

        SyncActionInvoker builder = new SyncActionInvoker("com.sec.android.allshare.action.ACTION_DEVICE_FINDER_REFRESH_TARGET");
        builder.putString("BUNDLE_ENUM_DEVICE_TYPE", String.valueOf(deviceType));
        builder.invoke();
    }

    /**
     * Stores the listener for the type's event and keeps the event subscription in step with it.
     * Nothing is stored when the service is disconnected, the type is null or the type has no
     * event ID.
     */
    @Override
    public void setDeviceFinderEventListener(Device.DeviceType deviceType, DeviceFinder.IDeviceFinderEventListener l) {
        if (mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected()) {
            DLog.w_api(TAG_CLASS, "setEventListener error! AllShareService is not connected");
            return;
        }

        if (deviceType == null) {
            DLog.w_api(TAG_CLASS, "setEventListener error! deviceType is null");
            return;
        }

        String deviceTypeEvent = mDeviceTypeToEventMap.get(deviceType);
        if (deviceTypeEvent == null) {
            DLog.w_api(TAG_CLASS, "setEventListener error! deviceTypeEvent is null");
            return;
        }

        DeviceFinder.IDeviceFinderEventListener oldListener = mDiscoveryListenerMap.get(deviceTypeEvent);
        mDiscoveryListenerMap.put(deviceTypeEvent, l);

        // Only null-to-listener and listener-to-null transitions touch the subscription. Example:
        // set A subscribes, then set B just replaces A, then set null unsubscribes. Setting null
        // when nothing was set stores null and makes no call.
        if (oldListener == null && l != null) {
            mAllShareConnector.subscribeAllShareEvent(deviceTypeEvent, null, mEventHandler);
        } else if (oldListener != null && l == null) {
            mAllShareConnector.unsubscribeAllShareEvent(deviceTypeEvent, null, mEventHandler);
        }
    }

    /**
     * Lists devices of a type bound to the given network interface. A null or empty NIC makes
     * privateGetDevices take its final branch and return an empty list without a request.
     */
    @Override
    public final ArrayList<Device> getDevices(Device.DeviceType deviceType, String NIC) {

        ArrayList<Device> devices = new ArrayList<Device>();
        if(mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected()) {
            return devices;
        }

        DLog.i_api(TAG_CLASS, "getDevices - type["+deviceType+"], NIC["+NIC+"]");
        String action = "com.sec.android.allshare.action.ACTION_DEVICE_FINDER_GET_DEVICES_BY_TYPE_IFACE_SYNC";
        devices = privateGetDevices(action, null, deviceType, NIC);
        return devices;
    }

    /**
     * Lists devices of a type within a domain; a null domain likewise gives an empty list without
     * a request.
     */
    @Override
    public final ArrayList<Device> getDevices(Device.DeviceDomain domain, Device.DeviceType deviceType) {
        ArrayList<Device> devices = new ArrayList<Device>();
        if(mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected()) {
            return devices;
        }

        DLog.i_api(TAG_CLASS, "getDevices - type["+deviceType+"], domain["+domain+"]");
        String action = "com.sec.android.allshare.action.ACTION_DEVICE_FINDER_GET_DEVICES_BY_DOMAIN_SYNC";
        devices = privateGetDevices(action, domain, deviceType, null);
        return devices;
    }

    /**
     * Lists all devices of a type the service knows; a null type gives an empty list.
     */
    @Override
    public final ArrayList<Device> getDevices(Device.DeviceType deviceType) {
        ArrayList<Device> devices = new ArrayList<Device>();
        if(mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected()) {
            return devices;
        }

        DLog.i_api(TAG_CLASS, "getDevices - type["+deviceType+"]");
        String action = "com.sec.android.allshare.action.ACTION_DEVICE_FINDER_GET_DEVICES_SYNC";
        devices = privateGetDevices(action, null, deviceType, null);
        return devices;
    }

    /**
     * Returns null for a disconnected service, a null or empty id, a null type or no response. A
     * returned device is the cached wrapper when one already exists for that ID.
     */
    @Override
    public final Device getDevice(String id, Device.DeviceType deviceType)
    {
        Device device = null;
        if (mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected() ||
            id == null || id.isEmpty() || deviceType == null) {
            return device;
        }

        SyncActionInvoker builder = new SyncActionInvoker("com.sec.android.allshare.action.ACTION_DEVICE_FINDER_GET_DEVICE_BY_ID_SYNC");
        builder.putString("BUNDLE_STRING_ID", id);
        builder.putString("BUNDLE_ENUM_DEVICE_TYPE", deviceType.enumToString());
        Bundle device_bundle = builder.invoke();
        if (device_bundle != null) {
            // A response without the device parcelable passes null on, and getDeviceFromMap then
            // returns null.
            Bundle req_bundle = device_bundle.getParcelable("BUNDLE_PARCELABLE_DEVICE");
            device = getDeviceFromMap(req_bundle, deviceType);
        }
        return device;
    }

    /**
     * Drops a device's wrapper from its type's cache after calling removeEventHandler on it. An ID
     * with no cached wrapper is only logged, and exceptions are logged rather than thrown.
     */
    private void removeDeviceFromMap(Bundle bundle, Device.DeviceType type) {

        if (bundle == null) {
            DLog.w_api(TAG_CLASS, "removeDeviceFromMap : bundle is null");
            return;
        }

        String id = bundle.getString("BUNDLE_STRING_ID");
        if (id.isEmpty()) {
            DLog.w_api(TAG_CLASS, "removeDeviceFromMap : id is Empty");
            return;
        }

        try {
            switch (type) {
                case DEVICE_AVPLAYER:
                    AVPlayerImpl av = mAVPlayerMap.get(id);
                    if (av != null) {
                        av.removeEventHandler();
                        mAVPlayerMap.remove(id);
                    } else {
                        DLog.w_api(TAG_CLASS, "cannot get AVPlayer with id: " + id);
                    }
                    break;
                case DEVICE_IMAGEVIEWER:
                    ImageViewerImpl iv = mImageViewerMap.get(id);
                    if (iv != null) {
                        iv.removeEventHandler();
                        mImageViewerMap.remove(id);
                    } else {
                        DLog.w_api(TAG_CLASS, "cannot get ImageViewer with id: " +id);
                    }
                    break;
                case DEVICE_PROVIDER:
                    ProviderImpl p = mProviderMap.get(id);
                    if (p != null) {
                        p.removeEventHandler();
                        mProviderMap.remove(id);
                    } else {
                        DLog.w_api(TAG_CLASS, "cannot get Provider with id: " + id);
                    }
                    break;
                case DEVICE_KIES:
                    KiesDeviceImpl kd = mKiesDeviceMap.get(id);
                    if (kd != null) {
                        kd.removeEventHandler();
                        mKiesDeviceMap.remove(id);
                    } else {
                        DLog.w_api(TAG_CLASS, "cannot get KiesDevice with id: " + id);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DLog.w_api(TAG_CLASS, "removeDeviceFromMap : Exception", e);
        }
    }

    /**
     * Returns the cached wrapper for the bundle's ID, creating one from the bundle only on first
     * sight. A DeviceImpl is built on every call but only used when the ID is new, so the cached
     * wrapper keeps the data from the first bundle seen.
     */
    private Device getDeviceFromMap(Bundle bundle, Device.DeviceType type) {
	    if (bundle == null) {
            DLog.w_api(TAG_CLASS, "getDeviceFromMap : bundle is null");
	        return null;
        }

        String id = bundle.getString("BUNDLE_STRING_ID");
        if (id == null || id.isEmpty()) {
            DLog.w_api(TAG_CLASS, "getDeviceFromMap : id is null");
            return null;
        }

        try {
            // A bundle that DeviceImpl rejects by throwing makes this method log the exception and
            // return null.
            DeviceImpl deviceImpl = new DeviceImpl(bundle);

            switch (type) {
                case DEVICE_AVPLAYER:
                    if (mAVPlayerMap.containsKey(id) == false) {
                        AVPlayerImpl avPlayer = new AVPlayerImpl(mAllShareConnector, deviceImpl);
                        mAVPlayerMap.put(id, avPlayer);
                    }
                    return mAVPlayerMap.get(id);

                case DEVICE_IMAGEVIEWER:
                    if (mImageViewerMap.containsKey(id) == false) {
                        ImageViewerImpl imageViewer = new ImageViewerImpl(mAllShareConnector, deviceImpl);
                        mImageViewerMap.put(id, imageViewer);
                    }
                    return mImageViewerMap.get(id);

                case DEVICE_PROVIDER:
                    if (mProviderMap.containsKey(id) == false) {
                        ProviderImpl provider = new ProviderImpl(mAllShareConnector, deviceImpl);
                        mProviderMap.put(id, provider);
                    }
                    return mProviderMap.get(id);

                case DEVICE_KIES:
                    if (mKiesDeviceMap.containsKey(id) == false) {
                        KiesDeviceImpl upnpDevice = new KiesDeviceImpl(mAllShareConnector, deviceImpl);
                        mKiesDeviceMap.put(id, upnpDevice);
                    }
                    return mKiesDeviceMap.get(id);

                // Any type without a cache of its own returns null.
                default:
                    break;
            }

        } catch (Exception e) {
            DLog.w_api(TAG_CLASS, "getDeviceFromMap : Exception", e);
        }
        return null;
    }

    /**
     * The action string decides which arguments go into the request, and each branch also needs
     * its own argument. Example: the BY_DOMAIN action with a null domain fails its branch, skips
     * the other two and returns an empty list without contacting the service.
     */
    private ArrayList<Device> privateGetDevices(String action, Device.DeviceDomain domain, Device.DeviceType deviceType, String deviceIface)
    {
        ArrayList<Device> result = new ArrayList<Device>();

        if (deviceType == null) {
            return result;
        }

        SyncActionInvoker builder = new SyncActionInvoker(action);
        if(action.equals("com.sec.android.allshare.action.ACTION_DEVICE_FINDER_GET_DEVICES_BY_DOMAIN_SYNC") && domain != null) {

            builder.putString("BUNDLE_ENUM_DEVICE_DOMAIN", domain.enumToString());
            builder.putString("BUNDLE_ENUM_DEVICE_TYPE", deviceType.enumToString());

        }
        else if(action.equals("com.sec.android.allshare.action.ACTION_DEVICE_FINDER_GET_DEVICES_BY_TYPE_IFACE_SYNC") &&
                deviceIface != null && deviceIface.length() > 0)
        {

            builder.putString("BUNDLE_STRING_BOUND_INTERFACE", deviceIface);
            builder.putString("BUNDLE_ENUM_DEVICE_TYPE", deviceType.enumToString());

        }
        else if(action.equals("com.sec.android.allshare.action.ACTION_DEVICE_FINDER_GET_DEVICES_SYNC"))
        {

            builder.putString("BUNDLE_ENUM_DEVICE_TYPE", deviceType.enumToString());

        }
        else
        {

            return result;

        }

        // A null response, or a missing or empty device list, gives an empty result. Bundles that
        // getDeviceFromMap rejects are skipped, so the result can be shorter than the service's
        // list.
        Bundle resBundle = builder.invoke();
        if (resBundle != null) {
            ArrayList<Bundle> devices = resBundle.getParcelableArrayList("BUNDLE_PARCELABLE_ARRAYLIST_DEVICE");
            if (devices == null || devices.size() == 0) {
                return result;
            }

            for(Bundle b : devices) {
                Device d = getDeviceFromMap(b, deviceType);
                if (d != null) {
                    result.add(d);
                    DLog.d_api(TAG_CLASS, "add " + d + " to result");
                }
            }
        }
        return result;
    }


    /**
     * Sends this app's package name with the names of the given types so the service adds them as
     * search targets. An empty list is still sent; a null list or a disconnected service sends
     * nothing.
     */
    @Override
    public void registerSearchTarget(ArrayList<Device.DeviceType> deviceTypeList) {

	if (deviceTypeList == null) {
	    return;
	}

        if (mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected()) {
            return;
        }

        String applicationID = "";
        // The context is null-checked here, and a null context or package name leaves the ID as an
        // empty string.
        if (ServiceConnector.getContext() != null) {
            applicationID = ServiceConnector.getContext().getPackageName();
            if (applicationID == null) {
                applicationID = "";
            }
        }
        ArrayList<String> devTypeList = new ArrayList<String>();
        // enumToString is called on each element, so a null entry in the list would throw here
        // before any request is sent.
        for (Device.DeviceType devType : deviceTypeList) {
            devTypeList.add(devType.enumToString());
        }

        SyncActionInvoker builder = new SyncActionInvoker("com.sec.android.allshare.action.ACTION_DEVICE_FINDER_REGISTER_SEARCH_TARGET_SYNC");
        builder.putString("BUNDLE_STRING_ID", applicationID);
        builder.putStringArrayList("BUNDLE_STRINGARRAYLIST_DEVICE_TYPE_LIST", devTypeList);
        builder.invoke();
    }

    /**
     * Mirrors registerSearchTarget with the unregister action, sending the same ID and type-name
     * payload.
     */
    @Override
    public void unregisterSearchTarget(ArrayList<Device.DeviceType> deviceTypeList) {

	if (deviceTypeList == null) {
	    return;
	}

        if (mAllShareConnector == null || !mAllShareConnector.isAllShareServiceConnected()) {
            return;
        }

        String applicationID = "";
        if (ServiceConnector.getContext() != null) {
            applicationID = ServiceConnector.getContext().getPackageName();
            if (applicationID == null) {
                applicationID = "";
            }
        }

        ArrayList<String> devTypeList = new ArrayList<String>();
        for (Device.DeviceType devType : deviceTypeList) {
            devTypeList.add(devType.enumToString());
        }

        SyncActionInvoker builder = new SyncActionInvoker("com.sec.android.allshare.action.ACTION_DEVICE_FINDER_UNREGISTER_SEARCH_TARGET_SYNC");
        builder.putString("BUNDLE_STRING_ID", applicationID);
        builder.putStringArrayList("BUNDLE_STRINGARRAYLIST_DEVICE_TYPE_LIST", devTypeList);
        builder.invoke();
    }

    /**
     * Clears and nulls every listener and device map and drops the handler and connector. With the
     * connector null, later public calls return before reaching the maps.
     */
    public void cleanup() {
        mDiscoveryListenerMap.clear();
        mDiscoveryListenerMap = null;

        mAVPlayerMap.clear();
        mAVPlayerMap = null;

        mProviderMap.clear();
        mProviderMap = null;

        mImageViewerMap.clear();
        mImageViewerMap = null;

        mKiesDeviceMap.clear();
        mKiesDeviceMap = null;

        mEventHandler = null;
        mAllShareConnector = null;
    }

    /**
     * Builds one CVMessage with an action ID and bundle entries, then sends it through the
     * connector. One invoker is made per request.
     */
    private class SyncActionInvoker {
        private CVMessage mMessage = new CVMessage();

        @SuppressWarnings("unused")
        private SyncActionInvoker () {

        }

        private SyncActionInvoker (String action_id) {
            mMessage.setActionID(action_id);
        }

        void putString(String key, String value) {
            mMessage.getBundle().putString(key, value);
        }

        void putStringArrayList(String key, ArrayList<String> value) {
            mMessage.getBundle().putStringArrayList(key, value);
        }

        /**
         * Checks the connection again at send time and returns null when disconnected or when no
         * response message comes back. Callers treat that null as an empty or absent result.
         */
        Bundle invoke() {
            Bundle bundle = null;

            if (mAllShareConnector != null && mAllShareConnector.isAllShareServiceConnected())
            {
                CVMessage resMessage = mAllShareConnector.requestCVMSync(mMessage);

                if (resMessage != null) {
                    // The response message's bundle is returned, not the request's, so callers
                    // read only what the service put in it.
                    bundle = resMessage.getBundle();
                }
            }
            return bundle;
        }
    }
}
