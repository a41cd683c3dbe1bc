/*
 * Hands out task queues: addTask collects tasks in order, and start copies them and runs them one
 * by one on a single new daemon thread, logging each failure and moving on to the next. The shared
 * instance is created lazily with double-checked locking.
 */
package com.lanrato.riversdk.core.thread;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up task queues: the tasks of one queue run one after another on a thread of their own.
 */
public class TaskExecutor {

    private static final String TAG = "TaskExecutor";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TaskExecutor instance;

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

    /**
     * Each call returns an independent queue; the singleton keeps no reference to it.
     */
    public TaskQueue newTaskQueue() {
        return new TaskQueue();
    }

    public static class TaskQueue {
        private final List<Runnable> tasks = new ArrayList<Runnable>();
        private boolean started;

        public synchronized TaskQueue addTask(Runnable task) {
            if (task != null) {
                tasks.add(task);
            }
            return this;
        }

        /** starts the queue once; later calls do nothing */
        public synchronized void start() {
            if (started) {
                return;
            }
            started = true;
            // The copy fixes the list at start, so tasks added afterwards are stored but never
            // run.
            final List<Runnable> run = new ArrayList<Runnable>(tasks);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Runnable task : run) {
                        try {
                            task.run();
                        } catch (Throwable t) {
                            LogHelper.exception(TAG, t);
                        }
                    }
                }
            }, "RiverSDK-taskqueue");
            // A daemon thread does not keep the process alive while the queue is still running.
            thread.setDaemon(true);
            thread.start();
        }
    }
}
