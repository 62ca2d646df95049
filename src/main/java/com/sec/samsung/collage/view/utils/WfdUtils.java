/*
 * Tracks Wi-Fi Direct (P2P) peers and a chosen display device for a detail view and a
 * player-picker dialog, through a process-wide instance. getInstance creates it and registers a
 * receiver for P2P connection changes. Scanning and connecting use the manager and channel that
 * setUpWifiManager stores, and do nothing with the manager until it is set. On a connect broadcast
 * the receiver requests the peer list with this object as listener, and onPeersAvailable rebuilds
 * the shared device list and refreshes the dialog. startWifiDisplayTo stores the chosen device and
 * asks the manager to connect to it, while static helpers pick an icon from a device's primary
 * type string.
 */
package com.sec.samsung.collage.view.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.CountDownTimer;
import android.util.Log;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.nearby.ChangePlayerItem;
import com.sec.android.gallery3d.nearby.ChangePlayerListDialog;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WfdUtils implements WifiP2pManager.PeerListListener{
	private static final String TAG = WfdUtils.class.getSimpleName();
	public static String ACTION_WIFIDISPLAY_CONTROL_FROM_BROKER = "android.intent.action.WIFIDISPLAY_CONTROL_FROM_BROKER";

	public static final int WIFIDISPLAY_DISMISS_PROGRESS = 999;
	public static final int WIFIDISPLAY_SHOW_PROGRESS = 998;	

	/**
	 * DEVICE INFO value
	 */
	public static final int DISPLAY_INFO_DEVICE_ADDRESS = 1;
	public static final int DISPLAY_INFO_DEVICE_NAME = 2;
	public static final int DISPLAY_INFO_DEVICE_TYPE = 3;

	public static final int CASE_NORMAL = 0;
	public static final int CASE_HOTSPOT = 1;
	public static final int CASE_WIFI_DIRECT = 2;
	public static final int CASE_HDMI = 3;	

	private Context mContext = null;
	private WifiP2pManager mWifiP2pManager = null;
	private WifiP2pManager.Channel mP2pChannel = null;
	private WifiP2pConfig mConnectConfig = null;		
	/**
	 * Shared list handed out by getDeviceList; scanDevice and onPeersAvailable clear and refill it
	 * in place, so a caller holding the reference sees each refill.
	 */
	private List<WifiP2pDevice> mWifiP2pDeviceList = new ArrayList<>();
	private WifiP2pDevice mCurrentP2pDevice;
	/**
	 * Written by the connection receiver, startWifiDisplayTo and stopWifiDisplay; isWFDPlayMode
	 * also reports true whenever isWfdConnected does.
	 */
	private boolean mWFDPlayMode = false;	
	private boolean mIsDialogOpened = false;
	private boolean mIsWfdConnectionReceiverRegistered = false;
	
	/**
	 * Held weakly so this long-lived instance does not keep the view or the dialog alive; each use
	 * checks get() for null first.
	 */
	private WeakReference<DetailViewState> mDetailViewRef = new WeakReference<DetailViewState>(null);
	private WeakReference<ChangePlayerListDialog> mDialogRef = new WeakReference<ChangePlayerListDialog>(null);
	private static WfdUtils mInstance = null;

	/**
	 * Acts only on P2P connection-change broadcasts: it copies the connected flag into play mode
	 * and refreshes the view's player icon. On connect it requests the current peers, answered in
	 * onPeersAvailable; on disconnect it calls unregisterConnectionChangedReceiver.
	 */
	private BroadcastReceiver mWfdConnectionChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "received : " + action);

			if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				boolean connected = networkInfo.isConnected();
				Log.i(TAG, "received network info : " + connected);

				setWFDPlayMode(connected);
				
				DetailViewState detailViewState = mDetailViewRef.get();
				if (detailViewState != null) {
					detailViewState.updateChangePlayerIcon();
				}
				if (connected) {

					// The manager stays null until setUpWifiManager succeeds, so a connect
					// broadcast arriving before that only logs.
					WifiP2pManager wifiP2pManager = getWifiManager();
					if (wifiP2pManager != null) {
						wifiP2pManager.requestPeers(getP2pChannel(), WfdUtils.this);
					} else {
						Log.w(TAG, "wifi manager is not available. ignore");
					}
				} else {
					unregisterConnectionChangedReceiver();
				}
			}
		}
	};

	private WfdUtils(Context context) {
		mContext = context;
	}	

	/**
	 * Creates the single instance with the first caller's context and registers the receiver at
	 * that moment; contexts passed on later calls are ignored.
	 */
	public static WfdUtils getInstance(Context context) {		
		if (mInstance == null) {
			mInstance = new WfdUtils(context);
			mInstance.registerConnectionChangedReceiver();
		}
		return  mInstance;
	}

	public WifiP2pManager getWifiManager() {		
		return mWifiP2pManager;
	}

	public WifiP2pManager.Channel getP2pChannel() {		
		return mP2pChannel;
	}

	public void setDetailViewRef(DetailViewState detailView_) {
		mDetailViewRef = new WeakReference<>(detailView_);
	}

	public void setCurrentWifiP2pDevice(WifiP2pDevice dev) {
		if(dev != null){
			Log.d(TAG,"set current wifi p2p device " +dev.deviceName );
		}
		mCurrentP2pDevice = dev;
	}

	public WifiP2pDevice getCurrentWifiP2pDevice() {
		if(mCurrentP2pDevice != null ){
			Log.d(TAG,"get current wifi p2p device " +mCurrentP2pDevice.deviceName);
		}
		return mCurrentP2pDevice;
	}

	/**
	 * Returns null unless isWfdConnected is true. The stored name and address of the previously
	 * connected display are used first; when no name is stored but a current device is set and P2P
	 * is connected or connecting, that device's own name and address are used instead.
	 */
	public ChangePlayerItem getCurrentPlayer() {
		ChangePlayerItem item = null;
		if (isWfdConnected()) {
			//Wifi Direct Device is connected
			String prevConnectedWfdName = getPreviouslyConnectedDisplayInfo(mContext, DISPLAY_INFO_DEVICE_NAME);
			String prevConnectedWfdAddress = getPreviouslyConnectedDisplayInfo(mContext, DISPLAY_INFO_DEVICE_ADDRESS);
			item = new ChangePlayerItem(null, prevConnectedWfdName, ChangePlayerItem.TYPE_WFD, prevConnectedWfdAddress, null);
			//P2P_CONNECTED but no DeviceName - Wifi Direct Cast
			if (prevConnectedWfdName == null && mCurrentP2pDevice != null && isP2pWorking()){
				Log.d(TAG, "getCurrentPlayer : " + mCurrentP2pDevice.deviceName);
				item = new ChangePlayerItem(null, mCurrentP2pDevice.deviceName, ChangePlayerItem.TYPE_WFD, mCurrentP2pDevice.deviceAddress, mCurrentP2pDevice);
			}
		} 
		return item;
	}

	/**
	 * One config object is reused across calls, with its address and WPS method overwritten each
	 * time. The method is chosen in the order push-button, keypad, display, and a device that
	 * supports none of them still gets push-button.
	 */
	private WifiP2pConfig makeConnConfig(WifiP2pDevice mP2pDevice) {

		Log.d(TAG, "makeConnConfig << n:" + mP2pDevice.deviceName);	
		Log.d(TAG,"makeConnConfig << a:" + mP2pDevice.deviceAddress);

		if (mConnectConfig == null ){
			mConnectConfig = new WifiP2pConfig();
		}
		mConnectConfig.deviceAddress = String.format(mP2pDevice.deviceAddress);

		if (mP2pDevice.wpsPbcSupported()) {
			mConnectConfig.wps.setup = WpsInfo.PBC;
		} else if (mP2pDevice.wpsKeypadSupported()) {
			mConnectConfig.wps.setup = WpsInfo.KEYPAD;
		} else if (mP2pDevice.wpsDisplaySupported()) {
			mConnectConfig.wps.setup = WpsInfo.DISPLAY;
		} else {
			mConnectConfig.wps.setup = WpsInfo.PBC;
		}
		return mConnectConfig;
	}

	/**
	 * Connects to mCurrentP2pDevice, so that device must be set first; startWifiDisplayTo sets it
	 * and checks that a manager exists. The outcome reaches only the log.
	 */
	private void autoConnecting() {

		mWifiP2pManager.connect(mP2pChannel, makeConnConfig(mCurrentP2pDevice), new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "autoConnecting. onSuccess()");
			}

			@Override
			public void onFailure(int reason) {
				Log.e(TAG, "autoConnecting. onFailure() : " + reason);

			}
		});
	}

	public void setUpWfdService()  {
		Log.d(TAG, "setWfdEnabled.");

	}

	public void WfdTerminate() {
		Log.d(TAG, "WfdTerminate.");
	}
	
	/**
	 * Fetches the P2P service and opens a channel on the main looper. If no channel can be opened
	 * the manager is reset to null, so later null checks treat P2P as unavailable.
	 */
	public void setUpWifiManager(){
		Log.d(TAG, "setUpWifiManager.");
		mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
		if (mWifiP2pManager != null) {
			mP2pChannel = mWifiP2pManager.initialize(mContext, mContext.getMainLooper(), null);
			if (mP2pChannel == null) {
				// Failure to set up connection
				Log.e(TAG, "Failed to set up connection with wifi p2p service");
				mWifiP2pManager = null;
			} 
		}
	}

	/**
	 * When P2P is not yet available it waits 2.5 seconds once and then scans without checking
	 * again; otherwise it scans at once. Only onFinish does work, so the empty onTick has no
	 * effect.
	 */
	public void startScanDevice() {
		Log.d(TAG, "startScanDevice");

		if(!isP2pEnabled()){
			CountDownTimer time = new CountDownTimer(2500, 2500) {
				public void onTick(long millisUntilFinished) {				
				}				
				public void onFinish() {
					scanDevice();
				}
			};
			time.start();
		}else{
			scanDevice();
		}
	}

	/**
	 * Clears the list before discovery. Discovery runs whenever the P2P manager is set up.
	 * Found peers are reported through broadcasts, not this listener.
	 */
	private void scanDevice(){			
		mWifiP2pDeviceList.clear();	
		if(mWifiP2pManager != null) {
			mWifiP2pManager.discoverPeers(mP2pChannel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					Log.d(TAG, "discoverPeers success");
				}

				@Override
				public void onFailure(int reasonCode) {
					Log.e(TAG, "discoverPeers fail " + reasonCode);
				}
			});
		}	
	}

	/**
	 * [isP2pEnabled]
	 * @return available true : able to make Peers
	 * 					  false : unable make Peers without turn on wifiDirect
	 */
	private boolean isP2pEnabled() {
		boolean result = false;
		// A missing connectivity service or missing P2P network info raises the caught
		// NullPointerException, and the method then returns false.
		try {
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo p2pInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI_P2P);
			if(p2pInfo.isAvailable()){
				Log.d(TAG, "isP2pEnabled >> true!");
				result = true;
			}
			else{
				Log.d(TAG, "isP2pEnabled >> false!");
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "isP2pEnabled - NullPointerException");	
		}

		return result;
	}

	public boolean isP2pConnected() {
		boolean result = false;

		// Only the CONNECTED detailed state counts; a null service or null network info yields
		// false.
		try {
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo p2pInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI_P2P);
			if(p2pInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED){
				Log.d(TAG, "isP2pConnected >> true");
				result = true;
			}
			else{
				Log.d(TAG, "isP2pConnected >> false");
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "isP2pConnected - NullPointerException");	
		}
		return result;
	}

	public boolean isP2pWorking() {
		boolean result = false;

		// Like isP2pConnected, but CONNECTING also counts, so this is true while a connection is
		// still being set up.
		try {
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo p2pInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI_P2P);
			NetworkInfo.DetailedState detailedState = p2pInfo.getDetailedState();
			if(detailedState == NetworkInfo.DetailedState.CONNECTED || detailedState == NetworkInfo.DetailedState.CONNECTING) {
				result = true;
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "isP2pConnected - NullPointerException");	
		}
		return result;
	}

	public boolean isWfdConnected() {
		return false;
	}

	public boolean isWifiDisplayDevice(WifiP2pDevice device) {
		return false;
	}

	private static boolean isPrimarySinkDeviceType(int type) {
		return false;
	}

	public boolean isWifiBusy(WifiP2pDevice dev) {
		return false;
	}

	public List<WifiP2pDevice> getDeviceList() {
		return mWifiP2pDeviceList;

	}

	public boolean isWFDPlayMode() {
		return mWFDPlayMode || isWfdConnected();
	}
	

	public void setWFDPlayMode(boolean playMode) {
		mWFDPlayMode = playMode;	
	}

	public void stopWifiPeriodicScanning(boolean immediately) {
		
	}

	/**
	 * Fetches the service itself when none is stored. With a null listener the result of the
	 * request is not reported.
	 */
	public void startWifiPeerDiscovery() {
		if (mWifiP2pManager == null)
			mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
		mWifiP2pManager.discoverPeers(mP2pChannel, null);
	}

	public void stopWifiPeerDiscovery() {
		if (mWifiP2pManager == null)
			mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
		mWifiP2pManager.stopPeerDiscovery(mP2pChannel, null);
	}	

	/**
	 * Filter for peer-list changes, for callers that register their own receiver.
	 */
	public static IntentFilter getPeerChangedIntentFilter() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		return iFilter;
	}

	public static IntentFilter getConnectionChangedIntentFilter() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		return iFilter;
	}

	/**
	 * The device is stored even when it is null or when no manager exists. Only with a manager
	 * does it start a connect, and play mode is switched on before the connect result is known.
	 */
	public void startWifiDisplayTo(WifiP2pDevice requestedDevice) {

		if(requestedDevice != null){
			Log.d(TAG,"start wifi display to " +requestedDevice.deviceName);
		}

		setCurrentWifiP2pDevice(requestedDevice);
		if (mWifiP2pManager == null) {
			Log.d(TAG,"no wifi manager. cancel playing");
		} else {
			autoConnecting();
			setWFDPlayMode(true);
		}
	}

	/**
	 * Takes the device's primaryDeviceType when a device is given, otherwise the stored type of
	 * the previously connected display, and resolves it with the String overload.
	 */
	public static Drawable getWfdIcon(Context context, WifiP2pDevice device) {
		String primaryDeviceType = null;

		if (device != null) {
			primaryDeviceType = device.primaryDeviceType;
		} else {
			primaryDeviceType = getPreviouslyConnectedDisplayInfo(context, DISPLAY_INFO_DEVICE_TYPE);
		}

		return getWfdIcon(context, primaryDeviceType);
	}

	/**
	 * [getPreviouslyConnectedDisplayInfo]
	 * 
	 * @param infoType
	 * infoType Value [DISPLAY_INFO_DEVICE_ADDRESS,
	 * DISPLAY_INFO_DEVICE_NAME, DISPLAY_INFO_DEVICE_TYPE]
	 * 
	 * @return infoType value in String type or null
	 */
	private static String getPreviouslyConnectedDisplayInfo(Context context, int infoType) {
		return null;
	}

	/**
	 * [getWfdIcon]
	 * 
	 * @param primaryDeviceType
	 * @return icon for the device category, or the default icon
	 */
	public static Drawable getWfdIcon(Context context, String primaryDeviceType) {
		// Reads the number before the first '-' as the device category: for "7-1", delims[0] is
		// "7", so entry 6 (ic_wfd_displays) is used. A null type, a non-numeric first part or a
		// category outside 1 to 11 gives getDefaultIcon.
		Drawable resultIcon;
		if (primaryDeviceType == null) {
			resultIcon = getDefaultIcon(context);
		} else {
			String[] delims = primaryDeviceType.split("-");
			if (delims.length == 0) {
				resultIcon = getDefaultIcon(context);
			} else {
				int deviceType = 0;
				try { 
					deviceType = Integer.parseInt(delims[0]);
				} catch (NumberFormatException nfe) {
					return getDefaultIcon(context);
				}

				// The range check keeps deviceType - 1 within the 11 entries of sWfdImagesResIds,
				// whose entry i is the icon for category i + 1.
				if (1 <= deviceType && deviceType < 12) {
					resultIcon = getDeviceIcon(context, deviceType - 1);
				} else {
					resultIcon = getDefaultIcon(context);
				}
			}
		}

		return resultIcon;
	}

	private static final int[] sWfdImagesResIds = {
		R.drawable.ic_wfd_computer,
		R.drawable.ic_wfd_input_device,
		R.drawable.ic_wfd_printer,
		R.drawable.ic_wfd_camera,
		R.drawable.ic_wfd_storage,
		R.drawable.ic_wfd_network_infra,
		R.drawable.ic_wfd_displays,
		R.drawable.ic_wfd_multimedia,
		R.drawable.ic_wfd_game_deivces,
		R.drawable.ic_wfd_telephone,
		R.drawable.ic_wfd_audio
	};

	private static Drawable getDefaultIcon(Context context) {
		// The fallback is entry 9 of sWfdImagesResIds, ic_wfd_telephone.
		return getDeviceIcon(context, 9);
	}

	/**
	 * Callers pass 0 to 10; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static Drawable getDeviceIcon(Context context, int deviceType) {
		return context.getResources().getDrawable(sWfdImagesResIds[deviceType]);
	}

	/**
	 * Resets play mode and the current device only; it sends no request to the P2P manager.
	 */
	public void stopWifiDisplay() {
		setWFDPlayMode(false);
		setCurrentWifiP2pDevice(null);
	}
	
	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		if (!isWfdConnected()) {
			getDeviceList().clear();
			for (WifiP2pDevice dev : peers.getDeviceList()) {
				if (isWifiDisplayDevice(dev) && !isWifiBusy(dev)){
					Log.d(TAG, "onPeersAvailable, Find Device Name - " + dev.deviceName);
					getDeviceList().add(dev);
				}
			}		
			final ChangePlayerListDialog dialog = mDialogRef.get();
			if (dialog != null) {
				dialog.refreshListAdapter();
			}
		}
	}

	/**
	 * The dialog is held weakly, so it can be collected without being unregistered.
	 */
	public void setPeerChangedListner(ChangePlayerListDialog dialog) {
		mDialogRef = new WeakReference<>(dialog);
	}	

	/**
	 * Registers on mContext, the context the instance was created with, using the
	 * connection-changed filter; getInstance calls this right after construction.
	 */
	private void registerConnectionChangedReceiver() {		
		if (!mIsWfdConnectionReceiverRegistered) {
			mContext.registerReceiver(mInstance.mWfdConnectionChangedReceiver, WfdUtils.getConnectionChangedIntentFilter());			
		}
	}

	private void unregisterConnectionChangedReceiver() {		
		// Called by the receiver on disconnect; it acts only while
		// mIsWfdConnectionReceiverRegistered is true.
		if (mIsWfdConnectionReceiverRegistered) {			
			mContext.unregisterReceiver(mInstance.mWfdConnectionChangedReceiver);
		}
	}
}
