/*
 * Base for the blocking handlers: execute returns a NetResponse directly instead of answering
 * through the message callback as AsyncRequest.send does.
 */
package com.lanrato.riversdk.core.net.request.sync;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.NetResponse;
import com.lanrato.riversdk.core.net.request.RequestHandler;

/**
 *
 * 同步请求，取值时会阻塞线程
 *
 */
public abstract class SyncRequest extends RequestHandler {
    public SyncRequest(HttpClientManager client) {
        super(client);
    }

    public abstract NetResponse execute(NetRequestMessage request);
}
