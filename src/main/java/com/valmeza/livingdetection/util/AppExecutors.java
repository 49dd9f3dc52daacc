/*
 * Process-wide singleton that offers two places to run work. One is a fixed pool of three threads
 * for network or background tasks. The other is an Executor that posts tasks to the main looper.
 */
package com.valmeza.livingdetection.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池: 网络/后台线程与主线程
 */
public class AppExecutors {
    private static final AppExecutors instance = new AppExecutors();

    /**
     * At most three tasks run at once, and further submissions wait in the pool's queue.
     */
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    private final Executor mainThread = new Executor() {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // The command is always posted, never run inline, so it runs later even when called
            // from the main thread.
            mainHandler.post(command);
        }
    };

    public static AppExecutors getInstance() {
        return instance;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
