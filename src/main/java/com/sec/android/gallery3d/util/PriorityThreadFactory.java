/*
 * Creates numbered, named threads, each of which sets a fixed priority on itself before running
 * its task.
 */
package com.sec.android.gallery3d.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {

    private final int mPriority;
    private final AtomicInteger mNumber = new AtomicInteger();
    private final String mName;

    public PriorityThreadFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    public Thread newThread(Runnable r) {
        // getAndIncrement numbers the threads name-0, name-1 and so on, with no duplicates even
        // when threads are created concurrently.
        return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
            @Override
            public void run() {
                // The one-argument setThreadPriority applies to the calling thread, so it must run
                // here, on the new thread, rather than in newThread.
                android.os.Process.setThreadPriority(mPriority);
                super.run();
            }
        };
    }
}
