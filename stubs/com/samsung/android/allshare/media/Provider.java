/*
 * Stand-in for com.samsung.android.allshare.media.Provider of the AllShare (DLNA) framework
 * SDK: a media server on the network, whose items FlatProvider browses. The stand-in finder
 * lists no media servers.
 */
package com.samsung.android.allshare.media;

import com.samsung.android.allshare.Device;
import com.samsung.android.allshare.Item;

import java.util.ArrayList;

/** A media server. */
public abstract class Provider extends Device {

    protected Provider(String id, String name) {
        super(DeviceType.DEVICE_PROVIDER, id, name);
    }

    /** The server's items of one kind of media. */
    public abstract ArrayList<Item> getItems(Item.MediaType type);
}
