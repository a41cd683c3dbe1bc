/*
 * Base for start-up tasks: subclasses put their work in execute, and run sets the thread priority
 * first and logs any failure instead of throwing, so the running thread carries on.
 */
package com.lanrato.riversdk.core.task;

import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;

// 启动时在任务队列中执行的初始化任务
public abstract class RouterInitTask implements Runnable {
    private static final String TAG = "RouterInitTask";

    private final String name;
    private final int order;
    private final boolean async;
    private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

    public RouterInitTask(String name, int order, boolean async) {
        this.name = name;
        this.order = order;
        this.async = async;
    }

    public abstract void execute();

    public void setThreadPriority(int priority) {
        this.threadPriority = priority;
    }

    @Override
    public void run() {
        try {
            // setThreadPriority can throw for a bad value or missing permission; ignoring it lets
            // execute still run at the current priority.
            Process.setThreadPriority(threadPriority);
        } catch (Throwable ignored) {
        }
        try {
            execute();
        } catch (Throwable e) {
            LogHelper.e(TAG, name + " failed: " + e);
        }
    }
}
