/*
 * Logs each exchange through LogHelper at a chosen level without consuming bodies the call needs.
 * Request bodies are printed only for form bodies, field by field. Response bodies are printed via
 * peekBody, which copies up to a limit and leaves the real body unread. The level is read once per
 * call, so a concurrent setLevel can't mix levels within one exchange.
 */
package com.lanrato.riversdk.net.okhttp.plus.logging;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求日志(通过LogHelper输出)，不消费请求体/响应体
 */
public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "OkHttp";
    /**
     * Response text beyond 64 KiB is not logged.
     */
    private static final long MAX_BODY_LOG = 64 * 1024;

    public enum Level {NONE, BASIC, HEADERS, BODY}

    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        // null is stored as NONE, so intercept never sees a null level.
        this.level = level == null ? Level.NONE : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        // HEADERS and BODY print headers; BASIC prints only the request line and the status line.
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        LogHelper.d(TAG, "--> " + request.method() + " " + request.url());
        if (headers) {
            LogHelper.d(TAG, request.headers().toString());
        }
        if (level == Level.BODY && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < form.size(); i++) {
                // Joins the decoded fields as name=value pairs with '&', for example a=1&b=2.
                sb.append(i == 0 ? "" : "&").append(form.name(i)).append('=').append(form.value(i));
            }
            LogHelper.d(TAG, sb.toString());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The failure is logged, then rethrown so the caller sees the same exception.
            LogHelper.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // Nanoseconds to whole milliseconds by integer division, so 1.9 ms logs as 1ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        LogHelper.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + tookMs + "ms)");
        if (headers) {
            LogHelper.d(TAG, response.headers().toString());
        }
        if (level == Level.BODY && response.body() != null && isText(response.body().contentType())) {
            LogHelper.d(TAG, response.peekBody(MAX_BODY_LOG).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        return type == null || "text".equals(type.type()) || type.subtype().contains("json")
                || type.subtype().contains("xml") || type.subtype().contains("form");
    }
}
