/*
 * Sends the two gate broadcasts to the application and checks the static switches they set in
 * GateConfig. Each broadcast is followed by idling the main looper, because the receiver runs
 * there and the switches are read right after. The switches are independent: turning GATE off
 * leaves LCDTEXT on.
 */
package com.sec.android.gallery3d.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.GateConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageGateReceiverTest {
    private void broadcast(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(intent);
        // Without idling, the receiver might not have run yet when the assertion reads GateConfig.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gateAndLcdtextBroadcastsSetTheirSwitch() {
        broadcast(new Intent("com.sec.android.gate.GATE").putExtra("ENABLED", true));
        assertTrue(GateConfig.isGateEnabled());

        broadcast(new Intent("com.sec.android.gate.LCDTEXT").putExtra("ENABLED", true));
        assertTrue(GateConfig.isGateLcdtextEnabled());

        // no ENABLED extra turns the switch off
        broadcast(new Intent("com.sec.android.gate.GATE"));
        assertFalse(GateConfig.isGateEnabled());
        assertTrue(GateConfig.isGateLcdtextEnabled());
    }
}
