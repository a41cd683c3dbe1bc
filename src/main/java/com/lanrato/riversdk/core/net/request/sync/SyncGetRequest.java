/*
 * Performs the request on the calling thread through the client's JSON call factory and wraps the
 * outcome in a NetResponse. The caller is blocked until either the okhttp3 Response or an
 * IOException arrives.
 */
package com.lanrato.riversdk.core.net.request.sync;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.NetResponse;

import java.io.IOException;

import okhttp3.Response;

import sdk.support.lib.aspect.annotation.ActivityAnnotation;

/**
 *
 * 同步get请求，取值时会阻塞线程
 *
 */
public class SyncGetRequest extends SyncRequest {
    private static String logTag = "SyncGetRequest";
    public SyncGetRequest(HttpClientManager client) {
        super(client);
    }

    @Override
    @ActivityAnnotation
    public NetResponse execute(NetRequestMessage netMessage) {
        LogHelper.d(logTag, "request message=" + netMessage);
        // Invalid input still returns a NetResponse built from an error string, so every path of
        // execute returns an object rather than null.
        if(!isRequestValid(netMessage)) {
            LogHelper.e(logTag, "invalid netMessage!!!!!");
            return new NetResponse("invalid message");
        }
        try {
            Response response = client.newJsonCallFactory()
                    .url(netMessage.getUrl())
                    .tag(netMessage.getUrl())
                    .params(netMessage.getParams())
                    .execute();
            return new NetResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(logTag,e);
            return new NetResponse(e.getMessage());
        }
    }
}
