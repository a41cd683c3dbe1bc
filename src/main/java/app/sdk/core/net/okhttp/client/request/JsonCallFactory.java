/*
 * Builds GET requests whose parameters are appended to the URL's query string, with optional
 * headers, and sends them through the shared CallFactory steps.
 */
package app.sdk.core.net.okhttp.client.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import sdk.support.lib.net.http.client.callback.StringCallback;

/**
 * GET请求：参数拼接到查询串
 */
public class JsonCallFactory<T> extends CallFactory {

    public JsonCallFactory(OkHttpClient client) {
        super(client);
    }

    public JsonCallFactory<T> url(String url) {
        this.url = url;
        return this;
    }

    public JsonCallFactory<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public JsonCallFactory<T> params(Map<String, String> params) {
        putParams(params);
        return this;
    }

    public JsonCallFactory<T> header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    @Override
    protected Request buildRequest() {
        // Parses the URL, throwing IllegalArgumentException when it is malformed, which enqueue
        // turns into a failure callback.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return newBuilder().url(builder.build()).get().build();
    }

    public void enqueue(StringCallback<T> callback) {
        callback.onStart();
        enqueueCall(callback);
    }
}
