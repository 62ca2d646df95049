/*
 * Posts a start message to a Handler on the main looper, which then sends itself a follow-up
 * message every 100 ms a fixed number of times.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class StatusBarCollapser {
    private static final String TAG = StatusBarCollapser.class.getSimpleName();
    private Handler mHandler;
    private static final int MSG_START = 1;
    private static final int MSG_CONTINUE = 2;
    private static final int MAX_TRIES = 3;
    public void collapse(Context context) {
        mHandler = new Handler(context.getMainLooper()) {
            // Each collapse call builds a new Handler, so the counter starts again at zero. With
            // MAX_TRIES at 3, the follow-up runs at about 100, 200 and 300 ms and stops after the
            // third.
            private int mCount = 0;
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_START) {
                    sendEmptyMessageDelayed(MSG_CONTINUE, 100);
                } else if (msg.what == MSG_CONTINUE) {
                    mCount++;
                    if (mCount < MAX_TRIES) {
                        sendEmptyMessageDelayed(MSG_CONTINUE, 100);
                    }
                }
            }
        };
        mHandler.sendEmptyMessage(MSG_START);
    }
}
