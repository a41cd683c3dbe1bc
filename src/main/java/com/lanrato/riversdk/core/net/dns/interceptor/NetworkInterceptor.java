/*
 * Reads the connected IP from the chain before proceeding, then reports the request's outcome to
 * DnsManager. An IOException is reported as a failure and rethrown.
 */
package com.lanrato.riversdk.core.net.dns.interceptor;

import com.lanrato.riversdk.core.net.dns.DnsManager;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络拦截器：把每次连接的ip与成败记录给DnsManager(用于ip评分排序)，不改动请求
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        String url = request.url().toString();
        String ip = null;
        Connection connection = chain.connection();
        // connection() is null for an interceptor registered at application level, and then ip
        // stays null.
        if (connection != null) {
            InetSocketAddress address = connection.route().socketAddress();
            ip = address.getAddress() != null ? address.getAddress().getHostAddress() : address.getHostName();
        }
        try {
            Response response = chain.proceed(request);
            // Any response, HTTP error codes included, counts as a success; only an IOException
            // counts as a failure.
            DnsManager.getInstance().recordConnectResult(host, ip, url, true);
            return response;
        } catch (IOException e) {
            DnsManager.getInstance().recordConnectResult(host, ip, url, false);
            throw e;
        }
    }
}
