/*
 * Shared base of the request builders: it holds the client, URL, tag, parameters and headers, and
 * sends what a subclass builds. Subclasses turn the parameters into a query, a form or a multipart
 * body in buildRequest. execute sends synchronously, and enqueueCall sends asynchronously and
 * reports build errors through the callback.
 */
package app.sdk.core.net.okhttp.client.request;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求构建的公共部分：地址、tag、参数(构建时复制)、请求头
 */
abstract class CallFactory {
    protected final OkHttpClient client;
    protected String url;
    protected Object tag;
    /**
     * Insertion-ordered, so parameters go out in the order they were added; a repeated key keeps
     * its first position and its last value.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    CallFactory(OkHttpClient client) {
        this.client = client;
    }

    void putParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values become "" so every body builder gets a non-null value.
                this.params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
    }

    protected abstract Request buildRequest();

    /**
     * header() replaces by name, so each header name is sent once with its stored value.
     */
    Request.Builder newBuilder() {
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder;
    }

    public Response execute() throws IOException {
        return client.newCall(buildRequest()).execute();
    }

    void enqueueCall(Callback callback) {
        Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            // A bad URL makes the builder throw IllegalArgumentException; it is reported as an
            // IOException failure with a null Call rather than thrown to the caller. execute does
            // not do this and throws directly.
            callback.onFailure(null, new IOException(e.getMessage(), e));
            return;
        }
        client.newCall(request).enqueue(callback);
    }
}
