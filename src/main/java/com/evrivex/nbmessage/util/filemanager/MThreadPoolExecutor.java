/*
 * Runs download tasks on a thread pool and lets callers stop them by tag. DownloadFileRunnables
 * that are still queued are found in the work queue. Ones already on a worker are tracked in a set
 * that beforeExecute fills and afterExecute empties.
 */
package com.evrivex.nbmessage.util.filemanager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Download pool that can cancel a queued or running DownloadFileRunnable by its tag.
 */
public class MThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * Holds only the DownloadFileRunnables currently on a worker; any iteration must hold its
     * lock, as a synchronized set requires.
     */
    private final Set<DownloadFileRunnable> running = Collections.synchronizedSet(new HashSet<DownloadFileRunnable>());

    public MThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                               BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if (r instanceof DownloadFileRunnable) {
            running.add((DownloadFileRunnable) r);
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        running.remove(r);
    }

    /**
     * Queued matches are removed, so they never start and report nothing; running matches get
     * cancel(). The queue is copied first so removal does not disturb the loop. tag must not be
     * null, and only runnables passed to execute can match, because submit wraps them.
     */
    public void cancel(String tag) {
        for (Runnable r : getQueue().toArray(new Runnable[0])) {
            if (r instanceof DownloadFileRunnable && tag.equals(((DownloadFileRunnable) r).getTag())) {
                remove(r);
            }
        }
        synchronized (running) {
            for (DownloadFileRunnable r : running) {
                if (tag.equals(r.getTag())) {
                    r.cancel();
                }
            }
        }
    }

    /**
     * Clears every queued runnable, whether it is a download or not, then cancels every running
     * download.
     */
    public void cancelAll() {
        getQueue().clear();
        synchronized (running) {
            for (DownloadFileRunnable r : running) {
                r.cancel();
            }
        }
    }
}
