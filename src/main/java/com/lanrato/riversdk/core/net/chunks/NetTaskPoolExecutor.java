/*
 * Process-wide singleton that limits how many ChunkTasks run at once. submit() records each task
 * by name, then starts it while the active count is below maxActive, queues it while the count is
 * below maxQueue, or otherwise removes it and logs. Every started handler gets a
 * TaskListenerWrapper. Its onError and onFinished remove the task, decrement the active count and
 * start the next queued task, so slots are handed on from the listener callbacks.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.chunks.impl.DefaultTaskHandler;
import com.lanrato.riversdk.core.net.chunks.impl.init.ChunkSdkInitializer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络任务的线程池管理，类似ThreadPoolExecutor
 */
public class NetTaskPoolExecutor {
    private static final String TAG = "NetTaskPoolExecutor";

    /**
     * Unbounded FIFO queue; startNext polls from its head.
     */
    private final BlockingQueue<ChunkTask> waitingQueue;
    /**
     * Holds both started and queued tasks, so a queued name also blocks a duplicate submit.
     */
    private final ConcurrentHashMap<String, ChunkTask> runningTasks;
    private final ExecutorService executor;

    /**
     * Set only by the constructors; getInstance uses 3 and 6.
     */
    private volatile int maxActive;
    private volatile int maxQueue;

    private AtomicInteger activeCount = new AtomicInteger(0);  //活动任务数统计
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NetTaskPoolExecutor instance = null;

    private NetTaskPoolExecutor() {
        this(3, 6);
    }

    private NetTaskPoolExecutor(int maxActive, int maxQueue) {
        this(maxActive,maxQueue, TaskExecutor.getInstance().getExecutorService());
    }

    public static void initialize(Context context) {
        // Passes the application context rather than the caller's context.
        ChunkSdkInitializer.init(context.getApplicationContext());
    }

    public static NetTaskPoolExecutor getInstance() {

        if (instance == null) {
            synchronized (NetTaskPoolExecutor.class) {
                if (instance == null) {
                    instance = new NetTaskPoolExecutor();
                }
            }
        }

        return instance;
    }


    private NetTaskPoolExecutor(int maxActive, int maxQueue, ExecutorService executorService) {
        this.maxActive = maxActive;
        this.maxQueue = maxQueue;
        this.executor = executorService;

        waitingQueue = new LinkedBlockingQueue<ChunkTask>();
        runningTasks = new ConcurrentHashMap<>();
    }

    private void warnPoolFull() {
        LogHelper.e(TAG, "please wait a minutes!!");
    }

    public void submit(ChunkTask task) {
        if (task == null) {
            LogHelper.e(TAG, "Task is null!!");
            return;
        }

        // The rejection goes to the task's own listener, not to a wrapper, so the active count and
        // the running map are not changed.
        if (runningTasks.containsKey(task.getName())) {
            //当前任务正在执行中，则不允许再提交
            String errMsg = "Task[" + task.getName() + "] is running!!";
            LogHelper.e(TAG, errMsg);
            if (task.getListener() != null) {
                task.getListener().onError(100001, task, new Exception(errMsg));
            }
            return;
        }

        runningTasks.put(task.getName(), task);

        // With the defaults, a fourth submit while three tasks are active gives 3 < 3, which is
        // false, then 3 < 6, which is true, so the task is queued.
        if (activeCount.get() < maxActive) {
            // If startTask has no handler to use, it decrements the count before this increment
            // runs. Starting from 1, the count goes to 0 and then back to 1, so a dropped task
            // holds no slot.
            startTask(task);
            activeCount.getAndIncrement();

        } else if (activeCount.get() < maxQueue) {
            //开启缓冲队列
            waitingQueue.offer(task);
        } else {
            //移除 runningTasks 中的任务，任务提交失败
            runningTasks.remove(task.getName());
            warnPoolFull();
        }
    }

    /**
     * 启动指定任务
     *
     * @param task
     */
    private void startTask(ChunkTask task) {
        if (task.getHandler() != null) {
            //如果指定处理类，则直接开启
            BaseTaskHandler handler = task.getHandler();
            handler.setListener(new TaskListenerWrapper(task.getListener()));
            handler.start(task);

        } else {
            // A new DefaultTaskHandler is created for each task, so such tasks never share a
            // handler.
            if (task.getType() == 2) {
                //默认处理类
                BaseTaskHandler lazyHandler = new DefaultTaskHandler();
                lazyHandler.setListener(new TaskListenerWrapper(task.getListener()));
                lazyHandler.start(task);
            } else {
                LogHelper.e(TAG, "please set a handler in Task[" + task.getName() + "]");
                runningTasks.remove(task.getName());
                activeCount.getAndDecrement();
            }
        }

    }

    /**
     * Called after a slot frees. The increment comes before startTask, so a task dropped there
     * balances it to leave the count unchanged.
     */
    private void startNext() {
        if (!waitingQueue.isEmpty()) {
            ChunkTask nextTask = waitingQueue.poll();
            if (nextTask != null) {
                activeCount.getAndIncrement();
                startTask(nextTask);
            }
        }
    }

    /**
     * Only onError and onFinished free a slot and advance the queue; onStop, onProgress, onReady
     * and onStart just forward to the delegate, which may be null.
     */
    private class TaskListenerWrapper implements TaskHandlerListener {

        private TaskHandlerListener delegate;

        public TaskListenerWrapper(TaskHandlerListener listener) {
            delegate = listener;
        }

        @Override
        public void onError(int errType, ChunkTask task, Exception e) {
            if (delegate != null) {
                delegate.onError(errType, task, e);
            }
            runningTasks.remove(task.getName());
            activeCount.getAndDecrement();

            //启动下一个任务
            startNext();
        }

        @Override
        public void onFinished(ChunkTask task) {
            if (delegate != null) {
                delegate.onFinished(task);
            }
            runningTasks.remove(task.getName());
            activeCount.getAndDecrement();

            //启动下一个任务
            startNext();
        }
        @Override
        public void onProgress(long chunkSize, long totalSize) {
            if (delegate != null) {
                delegate.onProgress(chunkSize, totalSize);
            }
        }
        @Override
        public void onReady(ChunkTask task) {
            if (delegate != null) {
                delegate.onReady(task);
            }
        }
        @Override
        public void onStart(ChunkTask task) {
            if (delegate != null) {
                delegate.onStart(task);
            }
        }
        @Override
        public void onStop(ChunkTask task) {
            if (delegate != null) {
                delegate.onStop(task);
            }
        }
    }


}
