/*
 * Gives the whole process one fixed pool of four daemon threads. Callers reach it through
 * getInstance and hand work to execute. When all four threads are busy, further work waits in the
 * pool's queue.
 */
package com.dradaza.library;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared background thread pool for work that must not run on the main thread.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();

    /**
     * Daemon threads, so pending work never keeps the process alive on its own.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Every thread gets the same name, so log lines and thread dumps cannot tell the four
            // apart.
            Thread thread = new Thread(r, "background-executor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
