/*
 * Indexes two JPEGs under the external DCIM folder in a MediaStoreHost, registers a receiver for
 * BCS_RESPONSE broadcasts, and sends three BCS_REQUEST commands. Two valid commands are expected
 * to get a count answer and a size answer in KiB, matched without regard to case. An unknown
 * subcommand is expected to get no answer at all. Responses are collected in mResponses in the
 * order they arrive.
 */
package com.sec.android.gallery3d.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.android.providers.media.MediaStoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UsaATTCommandReceiverTest {
    /**
     * Filled by the response receiver on the main thread; the order follows the commands, since
     * each command is idled to completion before the next.
     */
    private final ArrayList<String> mResponses = new ArrayList<String>();

    private File addJpeg(MediaStoreHost host, File folder, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // Seeding with the name's hash gives each file different but repeatable pixels, so the two
        // JPEGs differ in content and compressed size.
        Random random = new Random(name.hashCode());
        for (int y = 0; y < 150; y++) {
            // Random red, with green and blue taken from x and y, varies from pixel to pixel.
            for (int x = 0; x < 200; x++) bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), x, y));
        }
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Indexing records the file in the media store that the commands are answered from.
        host.index(file);
        return file;
    }

    private void command(Context context, String command) {
        context.sendBroadcast(new Intent("android.intent.action.BCS_REQUEST")
                .putExtra("command", command));
        // Idling runs the request receiver, and any response broadcast it sends, before the next
        // command.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countAndSizeCommandsAnswerFromMediaStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreHost host = MediaStoreHost.register(context);
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        folder.mkdirs();
        // Sizes come from the files on disk; the expected size answer is their sum divided by 1024
        // with integer division, e.g. 30000 + 31000 bytes gives 59.
        long bytes = addJpeg(host, folder, "a.jpg").length() + addJpeg(host, folder, "b.jpg").length();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                mResponses.add(intent.getStringExtra("response"));
            }
        }, new IntentFilter("android.intent.action.BCS_RESPONSE"), Context.RECEIVER_EXPORTED);

        // NR is expected to answer the count, the lower-case sz the size, and XX nothing.
        command(context, "AT+CDCONT=IM,NR");
        command(context, "at+cdcont=im,sz");
        command(context, "AT+CDCONT=IM,XX");

        // Only two responses are expected, because the unknown XX command adds none.
        assertEquals("[2, " + bytes / 1024 + "]", mResponses.toString());
    }
}
