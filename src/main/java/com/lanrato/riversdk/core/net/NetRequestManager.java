/*
 * Queues and sends network requests through one shared OkHttp client with cookies, a custom DNS
 * resolver, encrypt/decrypt interceptors and a network interceptor. Async messages enter through
 * enqueue, which wraps the caller's callback in a ProxyNetCallback. The message then goes to
 * normalQueue while the counter is under MAX_CONCURRENT, or to waitingQueue otherwise. dispatch
 * then drains normalQueue on the TaskExecutor. The proxy requeues failed messages while they can
 * retry; otherwise it reports to the original callback, recycles the message and dispatches again.
 * executeSync skips the queues and runs on the caller's worker thread.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.net.crypto.interceptor.DecryptInterceptor;
import com.lanrato.riversdk.core.net.crypto.interceptor.EncryptInterceptor;
import com.lanrato.riversdk.core.net.crypto.service.DefaultDecryptService;
import com.lanrato.riversdk.core.net.crypto.service.DefaultEncryptService;
import com.lanrato.riversdk.core.net.dns.interceptor.NetworkInterceptor;
import com.lanrato.riversdk.core.net.resolver.RiverDnsResolver;
import com.lanrato.riversdk.core.net.request.RequestFactory;
import com.lanrato.riversdk.core.net.request.async.AsyncRequest;
import com.lanrato.riversdk.core.net.request.sync.SyncRequest;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class NetRequestManager {
    private static final String TAG = "NetRequestManager";

    /**
     * 最大并发数
     */
    private static final int MAX_CONCURRENT = 5;

    /**
     * Counts messages placed in normalQueue that dispatch has not yet polled. It rises in enqueue,
     * in addToQueue and when messages are promoted from waitingQueue. It falls as each message is
     * taken off normalQueue, before its request is sent.
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);
    private final NetRequestMessageQueue normalQueue;
    private final NetRequestMessageQueue waitingQueue;

    private final HttpClientManager httpClient;

    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed manager.
     */
    private static volatile NetRequestManager instance;

    public OkHttpClient getOkHttpClient(){
       return httpClient.getClient();
    }

    /**
     * The lock is taken only while instance is null, and the second check inside it stops two
     * racing threads from both constructing a manager.
     */
    public static NetRequestManager getInstance() {
        if (instance == null) {
            synchronized (NetRequestManager.class) {
                if (instance == null) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }

    private NetRequestManager() {
        normalQueue = new NetRequestMessageQueue();
        waitingQueue = new NetRequestMessageQueue();
        httpClient = createHttpClient();
    }

    private HttpClientManager createHttpClient() {
        HttpClientManager.ClientBuilder builder = new HttpClientManager.ClientBuilder();
        builder.setCookie(true);
        builder.setDns(new RiverDnsResolver());
        builder.addOkHttpInterceptor(new EncryptInterceptor(new DefaultEncryptService()),
                new DecryptInterceptor(new DefaultDecryptService()));
        builder.addOkHttpNetInterceptor(new NetworkInterceptor());
        return builder.build();
    }

    /**
     * 同步执行
     */
    @WorkerThread
    public NetResponse executeSync(final NetRequestMessage msg) {
        // On the main thread an error response is returned instead of throwing, and the message is
        // not recycled on this path.
        if(TaskExecutor.getInstance().isMainThread()){
            return new NetResponse("syncRequest must run in work thread!");
        }
        SyncRequest request = RequestFactory.createSync(httpClient, msg);
        NetResponse response;
        // RequestFactory yields null when it cannot build a request for this message; both
        // branches recycle msg, so the caller must not reuse it afterwards.
        if(request != null){
            response = request.execute(msg);
            msg.recycle();
        } else {
            msg.recycle();
            response = new NetResponse("UNKNOWN ERROR");
        }
        return response;
    }

    /**
     * 执行request
     */
    private void executeRequest(NetRequestMessage msg) {
        AsyncRequest request = RequestFactory.createAsync(httpClient, msg);
        if (request != null) {
            request.send(msg);
        } else {
            LogHelper.e(TAG, "can't create async request!!! unknown error!!");
            // After enqueue this callback is the ProxyNetCallback, so a build failure goes through
            // the retry logic like a network error.
            if (msg.getCallback() != null) {
                msg.getCallback().callbackError("UNKNOWN ERROR");
            }
        }
    }

    /**
     * 消息加入队列
     */
    public void enqueue(NetRequestMessage msg) {
        if(msg == null) {
            return;
        }
        ResultCallback2<Object> callback = msg.getCallback();
        // Wrapping happens only here; retries re-enter through addToQueue, so the proxy is never
        // wrapped in a second proxy.
        msg.setCallback(this.new ProxyNetCallback(msg, callback));
        // Example: with the counter at 5, a sixth message goes to waitingQueue and waits for a
        // later dispatch to promote it.
        if (runningCount.get() < MAX_CONCURRENT) {
            runningCount.incrementAndGet();
            normalQueue.add(msg);
        } else {
            waitingQueue.add(msg);
        }
        dispatch();
    }


    /**
     * 消息加入队列
     */
    private void addToQueue(NetRequestMessage msg) {
        // Same placement as enqueue but keeps the existing callback; used by ProxyNetCallback to
        // requeue a retried message.
        if(msg == null) {
            return;
        }
        if (runningCount.get() < MAX_CONCURRENT) {
            runningCount.incrementAndGet();
            normalQueue.add(msg);
        } else {
            waitingQueue.add(msg);
        }
        dispatch();
    }

    /**
     * 延时消息加入队列
     */
    public void enqueueDelayed(final NetRequestMessage msg, long delayMillis) {
        // The message is wrapped and counted only when the delay elapses, not at scheduling time.
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                enqueue(msg);
            }
        }, delayMillis);
    }

    /**
     * 分发request
     */
    private void dispatch() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // waitingQueue is promoted only when normalQueue is empty as this task runs.
                // Example: counter 0 and seven waiting, so five move over and the counter reaches
                // 5. The drain loop then returns it to 0, and two stay waiting for the next
                // dispatch.
                if (normalQueue.isEmpty()) {
                    if (waitingQueue.isEmpty()) {
                        LogHelper.i(TAG, "dispatch the queue is empty!!");
                        return;
                    }
                    try {
                        while (runningCount.get() < MAX_CONCURRENT && !waitingQueue.isEmpty()) {
                            runningCount.incrementAndGet();
                            normalQueue.add(waitingQueue.poll());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each iteration polls one message and decrements the counter, so a full drain
                // undoes the increments made when these messages were added.
                while (!normalQueue.isEmpty()) {
                    NetRequestMessage netRequestMessage = normalQueue.poll();
                    runningCount.decrementAndGet();
                    LogHelper.i(TAG, "dispatch message:" + netRequestMessage.getUrl());
                    executeRequest(netRequestMessage);
                }
            }
        });
    }

    /**
     * Adds a Throwable path next to the string error of ResultCallback2; ProxyNetCallback turns it
     * into callbackError.
     */
    public interface ExceptionCallback<T> extends ResultCallback2<T> {
        void callbackException(Throwable throwable);
    }

    private class ProxyNetCallback implements ExceptionCallback {

        private static final String TAG = "ProxyNetCallback";

        NetRequestMessage request;
        ResultCallback2 callback;

        public ProxyNetCallback(NetRequestMessage msg, ResultCallback2 callback) {
            this.request = msg;
            this.callback = callback;
        }

        /**
         * Only a SocketTimeoutException with a non-null context maps to the resource string; any
         * failure in the lookup falls back to the throwable's own message.
         */
        private String getErrorMessage(Context context, Throwable throwable) {
            try {
                if (context != null && throwable instanceof SocketTimeoutException) {
                    return ResourceUtils.getString(context,
                            "r1_sdk_request_timeout");
                }
            } catch (Exception e) {

            }
            return throwable.getMessage();
        }

        @Override
        public void callbackError(String s) {
            LogHelper.d(TAG, "callbackError retryTimes=" + request.getRetryTimes() + " error:" + s);
            // A retry requeues the same message with the proxy still attached, so the original
            // callback hears nothing until retries run out.
            if (request != null && request.canRetry()) {
                request.incrementRetryTimes();
                addToQueue(request);
            } else {
                if (callback != null) {
                    callback.callbackError(s);
                }
                if (request != null) {
                    request.recycle();
                }
                // Dispatching after the final outcome lets messages parked in waitingQueue move
                // up.
                dispatch();
            }
        }

        @Override
        public void callbackException(Throwable throwable) {
            String message = throwable.getMessage();
            if (throwable instanceof SocketTimeoutException) {
                message = getErrorMessage(request.getContext(), throwable);
            } else if (throwable instanceof ConnectException) {
                // ConnectException also goes through getErrorMessage but keeps the throwable's own
                // message, since only timeouts are mapped.
                message = getErrorMessage(request.getContext(), throwable);
            }
            // Exceptions share the error path, including its retries.
            callbackError(message);
        }

        @Override
        public void callbackSuccess(Object o) {
            LogHelper.d(TAG, "callbackSuccess result:" + StringUtils.valueOf(o));
            // A ClassCastException from the caller's typed callback is turned into callbackError,
            // so it follows the retry-or-report path.
            try {
                if (callback != null) {
                    callback.callbackSuccess(o);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                callbackError(e.toString());
            }
            if (request != null) {
                request.recycle();
            }
            dispatch();
        }
    }
}
