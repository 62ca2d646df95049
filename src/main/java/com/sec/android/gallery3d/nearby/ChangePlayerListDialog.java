/*
 * Builds and runs a dialog that lists playback targets and switches playback to the one the user
 * taps. The list holds the current player, this device, devices from NearbyClient and, in
 * SEARCH_DLNA_ALLSHARE_CAST mode, Wi-Fi P2P peers from WfdUtils. The mode is fixed in initDialog
 * from the P2P connection state. In that mode, P2P discovery starts and a broadcast receiver is
 * registered while the dialog is shown; on a peers-changed broadcast it asks for the peer list
 * with mWfdUtils as the listener. The constructor also registers this dialog with NearbyClient and
 * WfdUtils. refreshListAdapter rebuilds the list, and a tap dismisses the dialog and routes the
 * item by type to handleChangePlayer.
 */
package com.sec.android.gallery3d.nearby;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.view.utils.WfdUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangePlayerListDialog {
    protected static final String TAG = ChangePlayerListDialog.class.getSimpleName();

    /**
     * Search modes; the default below is always overwritten by initDialog before it is read.
     */
    private static final int SEARCH_DLNA_ALLSHARE_CAST = 0;
    private static final int SEARCH_ONLY_DLNA = 1;
    private int mSearchMode = SEARCH_ONLY_DLNA;

    /**
     * ARGB colours picked once at class load from the theme flag, so a theme change needs a new
     * class load to apply.
     */
    private static final int TITLE_TEXT_COLOR = GalleryFeature.mUseWhiteTheme ? 0xFF000000 : 0xFFF5F5F5;
    private static final int HEADER_TEXT_COLOR = GalleryFeature.mUseWhiteTheme ? 0xFF3D7B8A : 0xFFF5F5F5;

    private GalleryActivity mActivity;
    private NearbyClient mNearbyClient;
    private Context mContext;
    private final DataManager mDataManager;

    private AlertDialog mDialog;
    private ListView mListView;
    private Path mPath;
    private MediaSet mMediaSet;
    private ChangePlayerItem mMyDevice;
    private ChangePlayerListAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private WfdUtils mWfdUtils;

    // For Progress
    private static final int PROGRESS_SHOW = 1;
    private static final int PROGRESS_HIDE = 2;
    private static final int PROGRESS_TIME = 3000;

    /**
     * initDialog must run before refreshListAdapter, because it creates mListAdapter and
     * mProgressBar, which the refresh uses.
     */
    public ChangePlayerListDialog(GalleryActivity activity, Path path, MediaSet mediaSet) {
        mActivity = activity;
        mContext = activity.getAndroidContext();
        mDataManager = mActivity.getDataManager();
        mPath = path;
        mMediaSet = mediaSet;
        mMyDevice = ChangePlayerItem.getMyDevice(mContext);

        // If there is no "nearby" source, mNearbyClient stays null, so most later uses check it
        // first.
        NearbySource nearbySource = (NearbySource) mDataManager.getSource("nearby");
        if (nearbySource != null) {
            mNearbyClient = nearbySource.getNearbyContext().getNearbyClient();
            mNearbyClient.setDialog(this);
        }

        mWfdUtils = WfdUtils.getInstance(mContext);
        mWfdUtils.setPeerChangedListner(this);

        initDialog();
        refreshListAdapter();
    }

    /**
     * Picks the search mode, starts P2P discovery when needed, then inflates the title, header and
     * list views and builds the dialog.
     */
    private void initDialog() {
        // Set Dialog
        if (mWfdUtils.isP2pConnected()) {
            mSearchMode = SEARCH_ONLY_DLNA;
        } else {
            mSearchMode = SEARCH_DLNA_ALLSHARE_CAST;
        }

        Log.d(TAG, "search mode : " + mSearchMode);

        if (mSearchMode == SEARCH_DLNA_ALLSHARE_CAST) {
            mWfdUtils.setUpWifiManager();
            mWfdUtils.startWifiPeerDiscovery();
            mWfdUtils.setUpWfdService();
            mWfdUtils.startScanDevice();
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View titleView = inflater.inflate(R.layout.change_player_list_title, null);
        TextView dialogTitle = (TextView) titleView.findViewById(R.id.change_player_dialog_title);
        dialogTitle.setTextColor(TITLE_TEXT_COLOR);

        View headerView = inflater.inflate(R.layout.change_player_list_header, null);
        TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
        headerText.setTextColor(HEADER_TEXT_COLOR);
        mProgressBar = (ProgressBar) headerView.findViewById(R.id.progress_spinner);
        View deviceList = inflater.inflate(R.layout.allshare_device_list, null);

        // Only the inner layout found in the inflated list becomes the dialog's view.
        View deviceListLayout = deviceList.findViewById(R.id.allshare_player_list_layout);
        mListAdapter = new ChangePlayerListAdapter(mContext, R.layout.change_player_list_item);
        mListView = (ListView) deviceList.findViewById(android.R.id.list);
        // The header is added before the adapter is set, so it takes list position 0 and shifts
        // every adapter item by the header count in click positions.
        mListView.addHeaderView(headerView);
        mListView.setOnItemClickListener(mChangePlayerItemClickListener);
        mListView.setAdapter(mListAdapter);

        mDialog = new AlertDialog.Builder(mContext)
                  .setCustomTitle(titleView)
                  .setView(deviceListLayout)
                  .setPositiveButton(R.string.refresh, null)
                  .setNegativeButton(R.string.cancel, null)
                  .create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mSearchMode == SEARCH_DLNA_ALLSHARE_CAST) {
                    registerWfdReceiver();
                }
                // Setting the listener directly on the button overrides AlertDialog's built-in
                // behaviour, so pressing Refresh does not close the dialog.
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSearchMode == SEARCH_DLNA_ALLSHARE_CAST) {
                            registerWfdReceiver();
                            Log.d(TAG, "isP2pWorking : " + mWfdUtils.isP2pWorking());
                            // Discovery restarts only when WfdUtils reports P2P as not working, so
                            // a refresh does not interrupt a scan already running.
                            if (!mWfdUtils.isP2pWorking()) {
                                mWfdUtils.setUpWifiManager();
                                mWfdUtils.startWifiPeerDiscovery();
                                mWfdUtils.setUpWfdService();
                                mWfdUtils.startScanDevice();
                            }
                        }
                        refreshListAdapter();
                    }
                });
            }

            // The flag keeps the receiver from being registered twice, since both onShow and every
            // Refresh press call this.
            private void registerWfdReceiver() {
                if (!isWfdReceiverRegistered) {
                    mContext.registerReceiver(mWfdPeerChangedReceiver, WfdUtils.getPeerChangedIntentFilter());
                    isWfdReceiverRegistered = true;
                }
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Unregisters only if registered, which keeps unregisterReceiver from throwing;
                // the icon cache is released on every dismiss.
                if (mSearchMode == SEARCH_DLNA_ALLSHARE_CAST && isWfdReceiverRegistered) {
                    mContext.unregisterReceiver(mWfdPeerChangedReceiver);
                    isWfdReceiverRegistered = false;
                }
                mListAdapter.clearIconCache();
            }
        });
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private AdapterView.OnItemClickListener mChangePlayerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog closes on any tap, including a tap on the header.
            mDialog.dismiss();
            int headerViewCount = mListView.getHeaderViewsCount();
            // With one header, position 0 is the header and position 1 maps to adapter index 0,
            // which this test skips; position 2 maps to index 1.
            if (position >= headerViewCount + 1) {
                handleChangePlayer(mListAdapter.getItem(position - headerViewCount));
            }
        }
    };

    /**
     * Dispatches on the device type; a type that matches no case does nothing.
     */
    private void handleChangePlayer(ChangePlayerItem changePlayerItem) {
        int playerType = changePlayerItem.getDeviceType();
        switch (playerType) {
        case ChangePlayerItem.TYPE_MY_DEVICE: // my device
            Log.d(TAG, "clicked : my device");
            if (mNearbyClient != null) {
                mNearbyClient.disconnectWithPlayDevice();
            }
            // Going back to this device ends both kinds of remote play and switches the mode so
            // later code takes the cast paths.
            mWfdUtils.stopWifiDisplay();
            mSearchMode = SEARCH_DLNA_ALLSHARE_CAST;
            break;
        case ChangePlayerItem.TYPE_NEARBY: // nearby device
            Log.d(TAG, "clicked : nearby device");
            mWfdUtils.stopWifiDisplay();
            // The current item is looked up from mPath and cast to MediaItem before it is handed
            // to the new player together with the set.
            MediaItem item = (MediaItem) mDataManager.getMediaObject(mPath);
            mNearbyClient.changePlayer(mActivity.getGalleryId(), changePlayerItem.getDeviceID(), item, mMediaSet);
            break;
        case ChangePlayerItem.TYPE_WFD: // wfd device
            Log.d(TAG, "clicked : wfd device");
            // WFD entries act only in cast mode; an entry without a P2P device stops the display
            // instead of starting one.
            if (mSearchMode == SEARCH_DLNA_ALLSHARE_CAST) {
                if (mNearbyClient != null && mNearbyClient.isOnPlaying()) {
                    mNearbyClient.disconnectWithPlayDevice();
                }
                if (changePlayerItem.getDevice() == null) {
                    mWfdUtils.stopWifiDisplay();
                } else {
                    mWfdUtils.startWifiDisplayTo((WifiP2pDevice) changePlayerItem.getDevice());
                }
            }
            break;
        }
    }

    /**
     * Shared by the show, refresh and dismiss listeners to pair register and unregister calls.
     */
    private boolean isWfdReceiverRegistered = false;
    private BroadcastReceiver mWfdPeerChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "received : " + action);
            WifiP2pManager manager = mWfdUtils.getWifiManager();
            // Without a P2P manager, the broadcast cannot be acted on and is dropped.
            if (manager == null) {
                Log.w(TAG, "wifi manager is not available. ignore");
                return;
            }
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // The result goes to mWfdUtils, which therefore acts as the PeerListListener for
                // requestPeers.
                manager.requestPeers(mWfdUtils.getP2pChannel(), mWfdUtils);
            }
        }
    };

    /**
     * Each show request cancels the pending hide and schedules a new one, e.g. shows at 0 ms and
     * 2000 ms hide the spinner at 5000 ms.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_SHOW) {
                mProgressBar.setVisibility(View.VISIBLE);
                removeMessages(PROGRESS_HIDE);
                sendEmptyMessageDelayed(PROGRESS_HIDE, PROGRESS_TIME);
            } else if (msg.what == PROGRESS_HIDE) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The list is rebuilt in a fixed order: current player, this device, nearby devices, then WFD
     * peers; this order sets the indices that clicks map to.
     */
    public void refreshListAdapter() {
        Log.d(TAG, "refresh list adapter");
        mProgressHandler.sendEmptyMessage(ChangePlayerListDialog.PROGRESS_SHOW);
        mListAdapter.clear();

        // The nearby player takes priority; the WFD current player is used only when no nearby
        // device is playing.
        ChangePlayerItem currentPlayer = mNearbyClient != null ? mNearbyClient.getOnPlayingPlayer() : null;

        if (currentPlayer == null) {
            currentPlayer = mWfdUtils.getCurrentPlayer();
        }

        if (currentPlayer != null) {
            mListAdapter.add(currentPlayer);
        }

        Log.d(TAG, "current player : " + currentPlayer);

        mListAdapter.add(mMyDevice);

        if (mNearbyClient != null) {
            mNearbyClient.refresh();

            ArrayList<ChangePlayerItem> nearbyList = mNearbyClient.getDisplayDeviceList();

            mListAdapter.addAll(nearbyList);
        }

        if (mSearchMode == SEARCH_DLNA_ALLSHARE_CAST) {
            ArrayList<ChangePlayerItem> wfdDevicesSelected = new ArrayList<ChangePlayerItem>();
            // While WFD is connected, no peers are listed, so only the current player represents
            // it.
            if (!mWfdUtils.isWfdConnected()) {
                // The copy means a later change to the WfdUtils list does not affect this loop.
                List<WifiP2pDevice> wfdDevices = new ArrayList<WifiP2pDevice>(mWfdUtils.getDeviceList());
                for (int i = 0, n = wfdDevices.size(); i < n; i++) {
                    WifiP2pDevice device = wfdDevices.get(i);
                    String wfdName = device.deviceName;
                    // A peer with an empty name is shown by its device address.
                    if (TextUtils.isEmpty(wfdName)) {
                        wfdName = device.deviceAddress;
                    }
                    wfdDevicesSelected.add(new ChangePlayerItem(null, wfdName, ChangePlayerItem.TYPE_WFD, device.deviceAddress, device));
                }
            }
            mListAdapter.addAll(wfdDevicesSelected);
        }
        for (int i = 0, n = mListAdapter.getCount(); i < n; i++) {
            ChangePlayerItem listItem = mListAdapter.getItem(i);
            Log.d(TAG, "device : " + listItem.getDeviceName());
        }
        Log.d(TAG, "device count : " + mListAdapter.getCount());
    }
}
