package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ThinDownloadManager library: each added request downloads over HTTP on a
 * background thread, and its listener is called on the main thread until the manager is released.
 */
public class ThinDownloadManager {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "download");
        thread.setDaemon(true);
        return thread;
    });

    private final AtomicInteger lastId = new AtomicInteger();
    private volatile boolean released;

    /**
     * Returns the id that the listener's callbacks carry.
     */
    public int add(DownloadRequest request) {
        int id = lastId.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> request.run(id, task -> main.post(() -> {
            if (!released) {
                task.run();
            }
        })));
        return id;
    }

    /**
     * Cancels this manager's requests: their listeners are called no more.
     */
    public void release() {
        released = true;
    }
}
