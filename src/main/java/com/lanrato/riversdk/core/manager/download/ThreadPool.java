/*
 * Runs download tasks on a fixed pool of POOL_SIZE threads, and the executor queues any further
 * submissions in order. execute submits only the task's runnable, so a task whose runnable has not
 * been built yet is skipped. shutdown interrupts running work through shutdownNow and nulls the
 * executor, so later execute calls submit nothing.
 */
package com.lanrato.riversdk.core.manager.download;

import com.lanrato.riversdk.core.manager.download.task.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 本地线程池队列，最多同时执行 POOL_SIZE 个线程，后面的线程依次进入队列 <br>
 */
public class ThreadPool {
    public static final String TAG = "ThreadPoolManager";
    /** 可充许同时执行的线程数 */
    public static final int POOL_SIZE = 3;

    private boolean shutdownFlag = false;

    private ExecutorService executor = null;

    public ThreadPool() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    /**
     * Description:[执行线程] <br>
     * @param newThread 下载任务<br>
     */
    public void execute(DownloadTask newThread) {
        if (newThread != null && newThread.getRunnable() != null) {

            if (shutdownFlag) {
                executor = Executors.newFixedThreadPool(POOL_SIZE);
            }

            if (executor != null && !executor.isTerminated() && !executor.isShutdown()) {
                executor.submit(newThread.getRunnable());
            }
        }
    }

    /**
     * Description: 线程退出<br>
     */
    public void shutdown() {
        shutdownFlag = false;
        if(executor != null) {
            executor.shutdownNow();
        }
        executor = null;
    }
}
