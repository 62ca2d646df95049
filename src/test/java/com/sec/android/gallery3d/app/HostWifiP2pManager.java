/*
 * Shadow of WifiP2pManager whose discoverPeers and stopPeerDiscovery always report success to the
 * listener and never deliver any peers.
 */
package com.sec.android.gallery3d.app;

import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The host's Wi-Fi Direct: Robolectric's, plus peer discovery, which starts and stops as asked and
 * finds no peers (there is no radio here), as a device with no Wi-Fi Direct peer in reach would.
 */
@Implements(WifiP2pManager.class)
public class HostWifiP2pManager extends ShadowWifiP2pManager {

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    /**
     * Posts onSuccess to the main looper instead of calling it directly, so the callback runs
     * after the caller returns, once the looper runs. A null listener is ignored.
     */
    private static void succeed(final WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }
}
