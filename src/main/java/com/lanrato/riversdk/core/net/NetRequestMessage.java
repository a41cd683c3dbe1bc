/*
 * Mutable description of one network request, pooled for reuse. Messages are normally taken with
 * obtain(), which reuses a pooled instance that is not marked in use or creates a new one, and
 * marks it in use. They are then filled by setters, carried through NetRequestManager's queues,
 * and handed back with recycle(). recycle() resets every field and returns the instance to a pool
 * of at most MAX_POOL_SIZE. The inUse flag links these steps: recycle() does nothing on an
 * instance not in use, and pollFromPool skips pooled instances still marked in use.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求信息
 */

public class NetRequestMessage<T> {

    /**
     * Source-only retention: these are plain int constants stored in requestMethod. isValid
     * accepts only values from GET_SYNC (1) to DOWNLOAD (6).
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod {
        int GET_SYNC = 1;
        int GET = 2;
        int POST_SYNC = 3;
        int POST = 4;
        int UPLOAD = 5;
        int DOWNLOAD = 6;
    }

    /**
     * Higher numbers are dequeued first. LEVEL_1 is the default, and shouldShowProgress raises a
     * message to LEVEL_4.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
        int LEVEL_1 = 1;
        int LEVEL_2 = 2;
        int LEVEL_3 = 3;
        int LEVEL_4 = 4;
    }

    /**
     * 请求上下文，软引用，在缓存池中时为null (用于操作提示弹框)
     */
    private SoftReference<Context> contextRef;

    /**
     * After enqueue this holds NetRequestManager's proxy, not the caller's callback.
     */
    public ResultCallback2<T> callback;

    /**
     * 请求地址
     */
    private String url;
    /**
     * 请求方式
     */
    private int requestMethod = NetRequestMessage.RequestMethod.POST;
    /**
     * 请求参数
     */
    private Map<String, String> params;
    /**
     * 消息优先级
     */
    private int priority = Priority.LEVEL_1;
    /**
     * 尝试次数
     */
    private AtomicInteger retryTimes = new AtomicInteger(0);
    /**
     * 最大尝试次数
     */
    private int maxRetryTimes = 0;
    /**
     * 是否显示网络进度条
     */
    private boolean showProgress = false;

    /**
     * 上传或下载该文件的文件名
     */
    private String fileName;
    /**
     * 上传或下载该文件所在目录
     */
    private String filePath;

    /**
     * 消息池保存的最大消息个数
     */
    private static final int MAX_POOL_SIZE = 5;

    /**
     * True from obtain() until the end of recycle(). It is volatile so that pool readers on other
     * threads see the latest value.
     */
    private volatile boolean inUse;
    /**
     * Free instances for reuse, guarded by poolLock. recycle adds an instance only while the pool
     * holds fewer than MAX_POOL_SIZE (5); extra instances are left to the garbage collector.
     */
    private static final Deque<NetRequestMessage> pool = new ArrayDeque<>(8);

    private static final Object poolLock = new Object();
    /**
     * 从复用队列中取出一个空闲的消息
     */
    private static NetRequestMessage pollFromPool() {
        // Loops until it finds a pooled message not in use, or the pool is empty. An instance
        // still marked in use is dropped from the pool instead of returned.
        while(true) {
            synchronized (poolLock) {
                if(pool.isEmpty()) {
                    return null;
                }
                NetRequestMessage message = pool.poll();
                if(message != null && !message.isInUse()) {
                    return message;
                }
            }
        }
    }

    public static NetRequestMessage obtain() {
        // Java monitors are reentrant, so pollFromPool taking poolLock again inside this block
        // does not block.
        synchronized (poolLock) {
            NetRequestMessage message = pollFromPool();
            if (message == null) {
                message = new NetRequestMessage();
            }
            message.markInUse();
            return message;
        }

    }

    public ResultCallback2<T> getCallback() {
        return callback;
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public int getPriority() {
        return priority;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getRetryTimes() {
        return retryTimes.get();
    }

    public String getUrl() {
        return url;
    }

    public void incrementRetryTimes() {
        retryTimes.incrementAndGet();
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean shouldShowProgress() {
        // Has side effects. With a valid Activity context it raises priority to LEVEL_4. With any
        // other context, including none or a cleared SoftReference, it clears showProgress, so
        // later calls return false.
        if (showProgress) {
            //只有Activity Context才显示
            if (getContext() instanceof Activity && CommonUtils.isValidActivityContext(getContext())) {
                priority = Priority.LEVEL_4;
            } else {
                showProgress = false;
            }
        }
        return showProgress;
    }

    /**
     * 消息是否有效
     * @return  true:有效
     *          false:无效
     */
    public boolean isValid() {
        // Example: an empty url, or a requestMethod of 0 or 7, makes the message invalid.
        return StringUtils.isNotEmpty(url) &&
                requestMethod >= NetRequestMessage.RequestMethod.GET_SYNC &&
                requestMethod <= NetRequestMessage.RequestMethod.DOWNLOAD;
    }

    public void markInUse() {
        inUse = true;
    }

    /**
     * 判断消息是否需要重试
     */
    public boolean canRetry() {
        // Example: maxRetryTimes 3 allows a retry while retryTimes is 0, 1 or 2. maxRetryTimes 0
        // never retries.
        return maxRetryTimes > 0 &&  retryTimes.get() < maxRetryTimes;
    }

    public void recycle() {
        // Because inUse is false after the first call, a repeated recycle() does nothing, so the
        // same instance is not added to the pool twice.
        if (inUse) {
            priority = Priority.LEVEL_1;
            callback = null;
            if(contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
            maxRetryTimes = 0;
            retryTimes.set(0);
            showProgress = false;
            url = null;
            requestMethod = NetRequestMessage.RequestMethod.POST;
            fileName = null;
            filePath = null;
            // Parameters are emptied in place. A RequestEntity is passed to its own recycle(); any
            // other map has clear() called, so a map the caller supplied is empty afterwards.
            if(params instanceof RequestEntity) {
                ((RequestEntity)params).recycle();
            } else if(params != null) {
                params.clear();
            }
            params = null;
            synchronized (poolLock) {
                if (pool.size() < MAX_POOL_SIZE) {
                    pool.add(this);
                }
            }
            // inUse is cleared only after the instance is in the pool. Until then, pollFromPool
            // drops it rather than handing it out.
            inUse = false;
        }
    }

    @Override
    public String toString() {
        return "NetRequestMessage{" +
                "contextWF=" + contextRef +
                ", callback=" + callback +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryTimes +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + inUse +
                '}';
    }

    public void setContext(Context context) {
        // Wrapped in a SoftReference, so getContext may return null once the context has been
        // reclaimed.
        this.contextRef = new SoftReference<>(context);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setCallback(ResultCallback2<T> callback) {
        this.callback = callback;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Bypasses the pool: inUse stays false, so calling recycle() on this instance changes nothing.
     */
    public NetRequestMessage(Context context, String url,
            int requestMethod, Map<String, String> params,
            final NetRequestManager.ExceptionCallback<T> callback) {
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.params = params;
        this.callback = callback;
    }

    public NetRequestMessage() {}
}
