/*
 * Each submitted job is wrapped in a Worker, which is at once the Runnable given to the executor,
 * the Future returned to the caller and the JobContext passed to the job. Before running, a Worker
 * takes a CPU slot from mFreeCpuSlots under mCpuLock, and it always gives the slot back before
 * publishing its result. Cancel sets a flag and wakes slot waiters; the job must poll isCancelled
 * or use a CancelListener to stop early.
 */
package com.sec.android.gallery3d.util;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on background threads and hands back a Future for each. A job holds a CPU slot
 * while it runs (at most CPU_SLOTS at once); a job that mostly waits gives its slot back with
 * setMode(MODE_NONE).
 */
public class ThreadPool {
    private static final String TAG = "ThreadPool";

    /**
     * Core and maximum are both 4; with an unbounded queue the executor never grows beyond the
     * core size anyway.
     */
    private static final int CORE_POOL_SIZE = 4;
    /**
     * Of the up to 4 running workers, at most 2 hold a CPU slot at once; the rest wait in setMode.
     */
    private static final int CPU_SLOTS = 2;
    private static final int KEEP_ALIVE_SECONDS = 10;

    public static final int MODE_NONE = 0;
    public static final int MODE_CPU = 1;

    public interface Job<T> {
        public T run(JobContext jc);
    }

    public interface JobContext {
        public boolean isCancelled();

        public void setCancelListener(CancelListener listener);

        /**
         * Moves the job to the given mode, waiting for a free slot of that mode; false when
         * the job was cancelled while waiting.
         */
        public boolean setMode(int mode);
    }

    public interface CancelListener {
        public void onCancel();
    }

    /**
     * For running a job in the caller's thread: never cancelled, modes are free.
     */
    public static final JobContext JOB_CONTEXT_STUB = new JobContext() {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void setCancelListener(CancelListener listener) {
        }

        @Override
        public boolean setMode(int mode) {
            return true;
        }
    };

    private final Executor mExecutor;
    private final Object mCpuLock = new Object();
    /**
     * Guarded by mCpuLock; it stays between 0 and CPU_SLOTS because each worker frees a slot only
     * when its mMode is MODE_CPU.
     */
    private int mFreeCpuSlots = CPU_SLOTS;

    public ThreadPool() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
        // Idle threads, core ones included, end after 10 seconds, so an unused pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
        mExecutor = executor;
    }

    /**
     * Queues the job; the listener, if any, is called on the worker thread when it ends.
     */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        // The same object is queued and returned, so cancel on the future reaches the running job
        // directly.
        Worker<T> w = new Worker<T>(job, listener);
        mExecutor.execute(w);
        return w;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    private class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        private CancelListener mCancelListener;
        private volatile boolean mIsCancelled;
        private boolean mIsDone;
        private T mResult;
        /**
         * Changed only under mCpuLock, in setMode.
         */
        private int mMode = MODE_NONE;

        public Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            T result = null;
            // false means the job was cancelled while waiting for a slot: it never runs and the
            // result stays null.
            if (setMode(MODE_CPU)) {
                try {
                    result = mJob.run(this);
                } catch (Throwable t) {
                    Log.w(TAG, "Exception in running a job", t);
                }
            }
            // The slot is freed before the result is published, so a waiter woken by get never
            // sees it still held.
            setMode(MODE_NONE);
            // mIsDone and mResult are set under this worker's monitor, and notifyAll wakes every
            // thread blocked in get or waitDone.
            synchronized (this) {
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            // The listener runs on the worker thread after done is set, so calling get from it
            // returns without blocking.
            if (mListener != null) mListener.onFutureDone(this);
        }

        @Override
        public void cancel() {
            CancelListener listener;
            synchronized (this) {
                // A repeated cancel does nothing, so the listener is called at most once from
                // here.
                if (mIsCancelled) return;
                mIsCancelled = true;
                listener = mCancelListener;
            }
            // Wakes workers waiting for a slot so they see the flag and leave setMode with false.
            synchronized (mCpuLock) {
                mCpuLock.notifyAll();
            }
            // Called outside both locks, on the cancelling thread.
            if (listener != null) listener.onCancel();
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public synchronized T get() {
            waitDone();
            return mResult;
        }

        @Override
        public synchronized void waitDone() {
            while (!mIsDone) {
                try {
                    // An interrupt is logged and the wait goes on; the interrupt status is not
                    // kept.
                    wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "waitDone interrupted", e);
                }
            }
        }

        @Override
        public void setCancelListener(CancelListener listener) {
            boolean cancelled;
            synchronized (this) {
                mCancelListener = listener;
                cancelled = mIsCancelled;
            }
            // A listener set after cancel is called at once, on the job's thread, so a late
            // registration is never missed.
            if (cancelled && listener != null) listener.onCancel();
        }

        @Override
        public boolean setMode(int mode) {
            synchronized (mCpuLock) {
                if (mMode == MODE_CPU) {
                    // Gives back any slot held before asking for the new mode; with two slots held
                    // by A and B and C waiting, A's call here moves the count 0 to 1 and C takes
                    // it back to 0.
                    mFreeCpuSlots++;
                    mCpuLock.notifyAll();
                }
                mMode = MODE_NONE;
                // MODE_NONE needs no slot and never waits.
                if (mode != MODE_CPU) return true;
                while (mFreeCpuSlots == 0) {
                    // Cancellation only matters while no slot is free; a cancelled job that finds
                    // a free slot still takes it and gets true.
                    if (mIsCancelled) return false;
                    try {
                        mCpuLock.wait();
                    } catch (InterruptedException e) {
                        // the loop checks again
                    }
                }
                mFreeCpuSlots--;
                mMode = MODE_CPU;
                return true;
            }
        }
    }
}
