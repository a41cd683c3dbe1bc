/*
 * Fetches one image URL into Glide's cache on a ThreadPool worker and reports the result through a
 * Callback. execute records the context, callback, pool and queue, handles tasks already
 * successful or at MAX_RETRY attempts, and calls schedule, which lazily builds the runnable and
 * submits this task. Each run of the runnable counts one attempt, then calls download, which
 * blocks on Glide until the file is cached. reset nulls the runnable and the atomic state fields,
 * so every reader of those fields checks for null first.
 */
package com.lanrato.riversdk.core.manager.download.task;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.manager.download.TaskQueue;
import com.lanrato.riversdk.core.manager.download.ThreadPool;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {

    public static final String TAG = "DownloadTask";

    /**
     * Compared by equality with retryCount in execute. Each run of the runnable adds one, so the
     * check matches after exactly two attempts.
     */
    public static final int MAX_RETRY = 2;

    public static final String FLOAT_VIEW_DIR = "RIVER_SDK_FLOAT_VIEW";

    private Context context;
    private DownloadInfo info;
    private Callback callback;

    /**
     * Incremented when a run starts, before download, so it counts attempts begun rather than
     * failures.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Set true when a run starts and cleared only on success, so it stays true after a failed
     * attempt.
     */
    private AtomicBoolean retryPending = new AtomicBoolean(false);

    private AtomicBoolean success = new AtomicBoolean(false);

    private Runnable runnable = null;
    private ThreadPool threadPool = null;
    private TaskQueue taskQueue = null;

    public DownloadTask(DownloadInfo info) {
        this.info = info;
    }

    /**
     * The runnable is built once and reused on later schedules. ThreadPool submits getRunnable, so
     * the runnable must exist before threadPool.execute is called.
     */
    private void schedule() {
        if (null == runnable) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (retryPending != null) {
                        retryPending.set(true);
                    }
                    if (retryCount != null) {
                        retryCount.getAndIncrement();
                    }
                    download();
                }
            };
        }

        threadPool.execute(this);
    }

    public int getRetryCount() {
        if (null == retryCount) {
            return 0;
        }
        return retryCount.get();
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public boolean isRetryPending() {
        if (null == retryPending) {
            return false;
        }
        return retryPending.get();
    }

    public boolean isSuccess() {
        if (null == success) {
            return false;
        }
        return success.get();
    }

    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + StringUtils.toJson(info));
        // If either the name or the URL is empty, the callback gets onFailure without any network
        // access.
        if (info != null && StringUtils.isNotEmpty(info.getFileName()) && StringUtils.isNotEmpty(info.getUrl())) {
            File file = null;
            try {
                // downloadOnly with SIZE_ORIGINAL caches the unscaled source file. get blocks the
                // pool thread until the file or an exception arrives, and Glide rejects this
                // blocking call on the main thread.
                file = Glide.with(context).load(info.getUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception e) {
                LogHelper.e(TAG, "download[url=" + info.getUrl() + " name=" + info.getFileName() + "] error = " + e);
                e.printStackTrace();
            } finally {
                if (file != null) {
                    LogHelper.i(TAG, "download[url=" + info.getUrl() + " name=" + info.getFileName() + "] success!");
                    if (success != null) {
                        success.set(true);
                    }
                    if (retryPending != null) {
                        retryPending.set(false);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    LogHelper.i(TAG, "download[url=" + info.getUrl() + " name=" + info.getFileName() + "] fail!");
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Passes a null callback, so the result only changes this task's flags and nothing is
     * notified.
     */
    public void executeFromActivity(Activity activity, ThreadPool threadPool, TaskQueue queue) {
        execute(activity, threadPool, queue, null);
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public void execute(Context context, ThreadPool threadPool, TaskQueue queue, Callback callback) {
        if (context != null && threadPool != null && queue != null) {
            LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryCount);
            this.context = context;
            this.callback = callback;
            this.threadPool = threadPool;
            this.taskQueue = queue;
            //任务已经成功，直接回调
            if (isSuccess()) {
                reset();
                taskQueue.remove(this);
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            } else if (getRetryCount() == MAX_RETRY) {
                //重试次数
                reset();
                taskQueue.remove(this);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            schedule();
        }
    }

    /**
     * Falls back to a fixed external path when CommonUtils returns no internal directory.
     */
    private String getFloatViewDir(Context context) {
        File internalFile = CommonUtils.getInternalDirectory(this.context, FLOAT_VIEW_DIR);
        if (internalFile != null) {
            return internalFile.getAbsolutePath();
        } else {
            return "/sdcard/riversdk/floatview/";
        }

    }

    /**
     * After reset, getRetryCount returns 0 and isSuccess and isRetryPending return false through
     * their null guards. The next schedule builds a fresh runnable.
     */
    public void reset() {
        runnable = null;
        retryCount = null;
        success = null;
        retryPending = null;
    }
}
