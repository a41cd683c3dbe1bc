/*
 * Builds form-encoded POST requests from the stored parameters and sends them through the shared
 * CallFactory steps.
 */
package app.sdk.core.net.okhttp.client.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import sdk.support.lib.net.http.client.callback.StringCallback;

/**
 * POST表单请求(FormBody，加密拦截器只处理表单)
 */
public class StringCallFactory<T> extends CallFactory {

    public StringCallFactory(OkHttpClient client) {
        super(client);
    }

    public StringCallFactory<T> url(String url) {
        this.url = url;
        return this;
    }

    public StringCallFactory<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public StringCallFactory<T> params(Map<String, String> params) {
        putParams(params);
        return this;
    }

    @Override
    protected Request buildRequest() {
        // Parameters go into the body in insertion order, URL-encoded by FormBody; the URL is used
        // as given.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return newBuilder().url(url).post(form.build()).build();
    }

    /**
     * onStart comes first, so a bad URL still gives onStart followed by onFailure.
     */
    public void enqueue(StringCallback<T> callback) {
        callback.onStart();
        enqueueCall(callback);
    }
}
