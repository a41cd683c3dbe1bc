package com.lanrato.riversdk.net.okhttp.plus.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server setting: when the system property riversdk.server is set (e.g. http://127.0.0.1:PORT), every request
 * goes to that scheme/host/port with its path and query, and keeps its own host in the Host header.
 */
public class ServerOverrideInterceptor implements Interceptor {
    public static final String SERVER_PROPERTY = "riversdk.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (target == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url();
        HttpUrl newUrl = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(newUrl).header("Host", url.host()).build());
    }
}
