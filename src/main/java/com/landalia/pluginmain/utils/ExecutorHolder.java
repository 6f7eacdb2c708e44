/*
 * Static executors shared by the app. getExecutor and getIoExecutor return the same single-thread
 * ExecutorService, so work submitted through either runs one task at a time in submission order.
 * getMainExecutor posts to the main looper.
 */
package com.landalia.pluginmain.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executors: one background thread for database and file work, and the main thread.
 */
public class ExecutorHolder {
    /**
     * Because there is one thread, a task finishes after every task submitted before it. Tests
     * wait on an empty task for this reason.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            // post always queues the command, so it never runs inline, even when called on the
            // main thread.
            MAIN_HANDLER.post(command);
        }
    };

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getIoExecutor() {
        return EXECUTOR;
    }

    public static Executor getMainExecutor() {
        return MAIN_EXECUTOR;
    }
}
