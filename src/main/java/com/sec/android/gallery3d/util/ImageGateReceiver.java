/*
 * Turns two broadcast actions into global switches in GateConfig: each intent's boolean ENABLED
 * extra sets the matching flag, and the stored value is then read back into the log.
 */
package com.sec.android.gallery3d.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.GateConfig;
import android.util.Log;

public class ImageGateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GATE", "ImageGateReceiver. received GATE intent. action = " + intent.getAction());
        // A missing ENABLED extra counts as false, so an intent without it turns the flag off;
        // actions other than these two are only logged.
        if (intent.getAction().equals("com.sec.android.gate.GATE")) {
            GateConfig.setGateEnabled(intent.getBooleanExtra("ENABLED", false));
            Log.i("GATE", "ImageGateReceiver. received GATE intent. enabled = " + GateConfig.isGateEnabled());
        } else if(intent.getAction().equals("com.sec.android.gate.LCDTEXT")) {
            GateConfig.setGateLcdtextEnabled(intent.getBooleanExtra("ENABLED", false));
            Log.i("GATE", "ImageGateReceiver. received LCDTEXT intent. enabled = " + GateConfig.isGateLcdtextEnabled());
        }
    }

}
