/*
 * Base for the asynchronous handlers: send returns at once, and results arrive later through the
 * message callback.
 */
package com.lanrato.riversdk.core.net.request.async;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.request.RequestHandler;

/**
 *
 *异步请求，取值时不会阻塞线程
 *
 */
public abstract class AsyncRequest extends RequestHandler {
    public AsyncRequest(HttpClientManager client) {
        super(client);
    }

    /**
     * Does nothing when the message or its callback is null.
     */
    protected void notifyError(NetRequestMessage request, String msg) {
        if (request != null && request.getCallback() != null) {
            request.getCallback().callbackError(msg);
        }
    }

    public abstract void send(NetRequestMessage request);
}
