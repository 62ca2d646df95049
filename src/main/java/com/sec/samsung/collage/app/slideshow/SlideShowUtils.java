/*
 * Broadcasts intents asking Wi-Fi display to switch its transport. sendWfdTcpModeIntent requests
 * TCP, first also broadcasting an app-in-app stop when GalleryFeature.isSCAMEnabled() is true.
 * sendWfdUdpModeIntent requests UDP, which SASlideShowService sends when slideshow mode is
 * cleared.
 */
package com.sec.samsung.collage.app.slideshow;

import android.content.Context;
import android.content.Intent;

import com.sec.android.gallery3d.util.GalleryFeature;

public class SlideShowUtils {
    public static void sendWfdTcpModeIntent(Context context) {
        if (GalleryFeature.isSCAMEnabled()) {
            Intent app_in_app = new Intent("intent.stop.app-in-app");
            context.sendBroadcast(app_in_app);
        }
        Intent allshare_TCP_start = new Intent("android.intent.action.WIFI_DISPLAY_TCP_TRANSPORT");
        context.sendBroadcast(allshare_TCP_start);
    }

    public static void sendWfdUdpModeIntent(Context context) {
        Intent allshare_TCP_end = new Intent("android.intent.action.WIFI_DISPLAY_UDP_TRANSPORT");
        context.sendBroadcast(allshare_TCP_end);
    }
}
