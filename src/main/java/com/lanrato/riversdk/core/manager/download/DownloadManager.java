/*
 * Downloads the SDK icon and each menu function icon listed in a FunctionInfo, then reports when
 * every attempt has ended. download builds one DownloadInfo per icon, wraps each in a DownloadTask
 * and fills the TaskQueue. It then drains the queue, handing each task to the ThreadPool. Two
 * counters start at the task count. Every callback lowers finishCount, but only successes lower
 * successCount, so the FinishListener fires when finishCount reaches zero. The single instance
 * owns these counters and the listener, so overlapping download calls share them.
 */
package com.lanrato.riversdk.core.manager.download;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.manager.download.task.DownloadInfo;
import com.lanrato.riversdk.core.manager.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

    public static final String TAG = "a";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DownloadManager instance;

    private AtomicInteger successCount = new AtomicInteger(0);
    private AtomicInteger finishCount = new AtomicInteger(0);
    private TaskQueue taskQueue;
    private ThreadPool threadPool;
    private FinishListener finishListener;

    private DownloadManager() {
        taskQueue = new TaskQueue();
        threadPool = new ThreadPool();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * True when successCount is zero. That holds before any download and after every task of the
     * last batch has succeeded.
     */
    public boolean isIdle() {
        return successCount == null || successCount.get() == 0;
    }

    public void onTaskSuccess() {
        if (successCount != null) {
            LogHelper.i(TAG, "updateSuccessFlag mSuccessFlag = " + successCount.get());
            successCount.getAndDecrement();
        }
    }

    /**
     * Runs on whichever pool thread delivers the last callback, so onFinished is called on that
     * worker thread, not the main thread.
     */
    public void onTaskFinished() {
        if (finishCount != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + finishCount.get());
            finishCount.getAndDecrement();
            if (finishCount.get() == 0) {
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        }
    }

    /**
     * 这里的context只是作为调用Glide加载图片使用
     */
    public void download(Context context, FunctionInfo functionInfo, FinishListener listener) {
        // A FunctionInfo with only an sdk_icon and no function list downloads nothing and never
        // calls the listener.
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }
        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());
        if (threadPool != null && taskQueue != null) {
            // Each call replaces the listener, so only the most recent caller is notified.
            finishListener = listener;
            List<DownloadInfo> downloadList = buildDownloadList(functionInfo);
            for (DownloadInfo downloadInfo : downloadList) {
                DownloadTask task = new DownloadTask(downloadInfo);
                taskQueue.enqueue(task);
            }
            // Example: an sdk_icon plus 3 menu entries gives 4 tasks, and both counters are set to
            // 4. If one download fails, finishCount still reaches 0 after 4 callbacks, but
            // successCount stays at 1, so isIdle returns false.
            if (taskQueue.size() > 0) {
                successCount.set(taskQueue.size());
                finishCount.set(taskQueue.size());
            }
            // execute only submits work to the pool, so this loop empties the queue and returns
            // before any download completes.
            while (taskQueue.size() > 0) {
                LogHelper.i(TAG, "download queue size = " + taskQueue.size());
                DownloadTask task = taskQueue.dequeue();
                LogHelper.i(TAG, "download task hasCode = " + task.hashCode());
                task.execute(context, threadPool, taskQueue, new DownloadTask.Callback() {
                    @Override
                    public void onSuccess() {
                        onTaskSuccess();
                        onTaskFinished();
                    }

                    @Override
                    public void onFailure() {
                        onTaskFinished();
                    }
                });
            }
        }
    }

    /**
     * The SDK icon comes first under the fixed name "sdk_icon", and only when its URL is
     * non-empty. Menu entries are added without checking their name or URL. Entries with an empty
     * value fail inside DownloadTask and still count as finished.
     */
    private List<DownloadInfo> buildDownloadList(FunctionInfo functionInfo) {
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        if (functionInfo == null) {
            return downloadInfoList;
        }
        //下载SDK的图标
        if (StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            DownloadInfo info = new DownloadInfo("sdk_icon", functionInfo.getSdk_icon());
            downloadInfoList.add(info);
        }
        //下载二级图标
        if (functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() <= 0) {
            return downloadInfoList;
        }
        for (int i = 0; i < functionInfo.getFunction_lists().size(); i++) {
            MenuFunctionInfo menuFunctionInfo = functionInfo.getFunction_lists().get(i);
            DownloadInfo info = new DownloadInfo(menuFunctionInfo.getFUNCTION_NAME(), menuFunctionInfo.getFUNCTION_ICON());
            downloadInfoList.add(info);
        }
        return downloadInfoList;
    }


    public interface FinishListener {
        void onFinished();
    }
}
