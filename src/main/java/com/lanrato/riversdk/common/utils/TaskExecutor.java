/*
 * Process-wide singleton with three paths: a cached worker pool, a one-thread scheduler used only
 * to delay hand-offs into that pool, and a Handler on the main looper. Most public methods are
 * aliases onto execute, runOnUiThread or post. Delayed background work waits on the scheduler,
 * then runs in the pool, so a long task never holds up other delays; runOnUiThread may run inline,
 * while post always queues.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: a worker pool for background work and the main thread for UI work
 * (toasts, dialogs, callbacks to the game).
 */
public class TaskExecutor {

    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads do not keep the process's JVM alive at exit; one counter numbers
            // threads of both pools: RiverSDK-task-1, RiverSDK-task-2, and so on.
            Thread t = new Thread(r, "RiverSDK-task-" + count.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    };

    private static volatile TaskExecutor instance;

    private final ExecutorService workPool;

    private final ScheduledExecutorService scheduler;

    private final Handler mainHandler;

    private TaskExecutor() {
        // At least two core threads, even on a single-core device.
        int core = Math.max(2, Runtime.getRuntime().availableProcessors());
        // A SynchronousQueue holds no tasks, so each task goes to an idle thread or a new one;
        // with a maximum of Integer.MAX_VALUE no task waits for a thread, and threads above the
        // core count end after 60 s idle.
        workPool = new ThreadPoolExecutor(core, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), THREAD_FACTORY);
        scheduler = new ScheduledThreadPoolExecutor(1, THREAD_FACTORY);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public Executor getExecutor() {
        return workPool;
    }

    public ExecutorService getExecutorService() {
        return workPool;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- worker threads ----

    public void execute(Runnable task) {
        if (task != null) {
            workPool.execute(task);
        }
    }

    public void executeInBackground(Runnable task) {
        execute(task);
    }

    public void runOnWorkThread(Runnable task) {
        execute(task);
    }

    public void executeOnWorkThread(Runnable task) {
        execute(task);
    }

    public void executeDelayed(final Runnable task, long delayMillis) {
        if (task == null) {
            return;
        }
        // The scheduler thread only hands the task to the pool, and negative delays are clamped to
        // 0.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }

    /** runs the callable on a worker thread; the second argument is unused by every caller (null) */
    public <T> Future<T> submit(Callable<T> task, Object extra) {
        return workPool.submit(task);
    }

    /** runs the callable on a worker thread after the delay */
    public <T> Future<T> schedule(final Callable<T> task, long delayMillis) {
        // Wrapping the callable in a FutureTask gives the caller a Future at once; the pool later
        // runs that FutureTask itself, so the result or exception lands in it.
        final FutureTask<T> future = new FutureTask<T>(task);
        executeDelayed(future, delayMillis);
        return future;
    }

    // ---- main thread ----

    /** runs now when already on the main thread, else posts it there */
    public void runOnUiThread(Runnable task) {
        if (task == null) {
            return;
        }
        // Running inline keeps the caller's order, but then the task has finished before
        // runOnUiThread returns.
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public void executeOnMainThread(Runnable task) {
        // Unlike runOnMainThread, this always queues the task, even when called on the main
        // thread.
        post(task);
    }

    public void post(Runnable task) {
        if (task != null) {
            mainHandler.post(task);
        }
    }

    public void postDelayed(Runnable task, long delayMillis) {
        if (task != null) {
            // Handler delays count uptime, so time while the device sleeps is not counted.
            mainHandler.postDelayed(task, delayMillis);
        }
    }

    /** runs the task on the main thread after the delay (callers show dialogs from it) */
    public void schedule(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }
}
