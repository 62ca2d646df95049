/*
 * Checks the Future returned by ThreadPool. get blocks until the job's result is ready and the
 * completion listener is called, and cancel reaches a running job through the cancel listener it
 * registered on its JobContext. Latches with five-second timeouts keep a broken pool from hanging
 * the tests.
 */
package com.sec.android.gallery3d.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadPoolTest {
    @Test
    public void futureReturnsTheJobsResultAndTellsTheListener() throws Exception {
        final CountDownLatch told = new CountDownLatch(1);
        // 6 * 7 = 42 is computed on a pool thread; the listener is awaited separately rather than
        // assumed to have run before get returns.
        Future<Integer> future = new ThreadPool().submit(jc -> 6 * 7, f -> told.countDown());
        assertEquals(42, (int) future.get());
        assertTrue(told.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelCallsTheJobsCancelListenerAndTheJobStops() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        Future<String> future = new ThreadPool().submit(jc -> {
            CountDownLatch aborted = new CountDownLatch(1);
            // The listener is registered before start is signalled, so the cancel issued after
            // started opens cannot miss it.
            jc.setCancelListener(aborted::countDown);
            started.countDown();
            try {
                // The job returns "stopped" only if the listener fired and the context reports
                // cancellation; a timeout gives "ran out" and an interrupt gives "interrupted".
                return aborted.await(5, TimeUnit.SECONDS) && jc.isCancelled() ? "stopped" : "ran out";
            } catch (InterruptedException e) {
                return "interrupted";
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Cancel waits until started has opened, so it hits a job that is already waiting in
        // await.
        future.cancel();
        // get still returns the job's own result after cancel.
        assertEquals("stopped", future.get());
        assertTrue(future.isCancelled());
    }
}
