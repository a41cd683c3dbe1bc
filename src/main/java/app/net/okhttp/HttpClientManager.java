/*
 * Builds one OkHttp client from an OkHttpConfig and sends requests through it. ClientBuilder
 * collects settings into its config, and build() passes that config to the private constructor,
 * which builds the client right away. enqueue, cancelByTag and the three call factories all use
 * that same client. Application interceptors run in the order they were added, followed by
 * ServerOverrideInterceptor. Network interceptors likewise run in order, with a body-level logger
 * added last.
 */
package app.net.okhttp;

import com.lanrato.riversdk.net.okhttp.plus.body.ResponseBodyHelper;
import com.lanrato.riversdk.net.okhttp.plus.logging.HttpLoggingInterceptor;
import com.lanrato.riversdk.net.okhttp.plus.model.OkHttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.interceptor.ServerOverrideInterceptor;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.sdk.core.net.okhttp.client.request.ByteCallFactory;
import app.sdk.core.net.okhttp.client.request.JsonCallFactory;
import app.sdk.core.net.okhttp.client.request.StringCallFactory;
import app.sdk.core.net.okhttp.client.callback.EventListenerFactory;
import app.sdk.core.net.okhttp.client.callback.ResponseCallback;

public class HttpClientManager {

    private static final long KEEP_ALIVE_SECONDS = 60L;

    private OkHttpClient client;
    private OkHttpConfig config;

    public OkHttpClient getClient(){
        return client;
    }

    public Call enqueue(String url, ResponseCallback callback) {
        Request request = new Request.Builder().url(url).build();
        // The call comes from the client that wrapClient returns for this callback, not from the
        // field directly. It is returned so the caller can cancel it later.
        Call newCall = ResponseBodyHelper.wrapClient(client, callback).newCall(request);
        newCall.enqueue(callback);
        return newCall;

    }

    /**
     * The dispatcher keeps waiting calls and executing calls in separate lists, so both are
     * scanned. The tag must be non-null because equals is called on it.
     */
    public void cancelByTag(Object tag) {
        Dispatcher dispatcher = client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private OkHttpClient initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The pool keeps at most 5 idle connections, and each one is dropped after 60 idle
        // seconds.
        builder.connectionPool(new ConnectionPool(5, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS));
        // The config holds timeout values in seconds. A value of 10 therefore becomes a 10-second
        // connect timeout.
        builder.connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(config.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS);

        builder.eventListenerFactory(EventListenerFactory.FACTORY);
        // When cookies are off, no cookie jar is set, so OkHttp's default jar stores no cookies.
        if (config.isOpenCookie()) {
            builder.cookieJar(PersistentCookieStore.get());
        }

        // A null DNS setting leaves OkHttp's system resolver in place.
        if (config.getDns() != null) {
            builder.dns(config.getDns());
        }
        Interceptor[] interceptors = config.getInterceptors();
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // This is added after the configured interceptors, so it sees each request after they have
        // run.
        builder.addInterceptor(new ServerOverrideInterceptor());
        Interceptor[] netInterceptors = config.getNetworkInterceptors();
        if (netInterceptors != null && netInterceptors.length > 0) {
            for (Interceptor netInterceptor : netInterceptors) {
                builder.addNetworkInterceptor(netInterceptor);
            }
        }

        // Added as the last network interceptor, it logs headers and bodies as they go over the
        // network, after every other network interceptor.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addNetworkInterceptor(logInterceptor);
        // This both stores the field and returns it. The constructor depends on the field being
        // set.
        client = builder.build();
        return client;
    }

    public JsonCallFactory newJsonCallFactory(){
        return new JsonCallFactory<>(client);
    }

    public StringCallFactory newStringCallFactory(){
        return new StringCallFactory<>(client);
    }

    public ByteCallFactory newByteCallFactory(){
        return new ByteCallFactory<>(client);
    }

    /**
     * The client is built here from the config's current values, so every setting must be made
     * before build().
     */
    private HttpClientManager(OkHttpConfig config){
        this.config = config;
        initClient();
    }

    public static final class ClientBuilder {
        /**
         * Each builder owns a fresh config. build() hands over this same instance rather than a
         * copy.
         */
        private OkHttpConfig config = new OkHttpConfig();

        public ClientBuilder setConnectTimeout(int timeout) {
            config.setConnectTimeout(timeout);
            return this;
        }

        public ClientBuilder setReadTimeout(int timeout) {
            config.setReadTimeout(timeout);
            return this;
        }

        public ClientBuilder setWriteTimeout(int timeout) {
            config.setWriteTimeout(timeout);
            return this;
        }

        public ClientBuilder setDns(Dns dns) {
            config.setDns(dns);
            return this;
        }

        public ClientBuilder addOkHttpInterceptor(Interceptor... interceptors) {
            config.setInterceptors(append(config.getInterceptors(), interceptors));
            return this;
        }

        public ClientBuilder addOkHttpNetInterceptor(Interceptor... interceptors) {
            config.setNetworkInterceptors(append(config.getNetworkInterceptors(), interceptors));
            return this;
        }

        public ClientBuilder setFollowRedirects(boolean followRedirects) {
            config.setFollowRedirects(followRedirects);
            return this;
        }

        public ClientBuilder setCookie(boolean openCookie) {
            config.setOpenCookie(openCookie);
            return this;
        }

        public HttpClientManager build() {
            return new HttpClientManager(config);
        }

        /**
         * On the first add, the varargs array is returned as is. Later adds copy into a new array.
         * For example, 2 existing plus 1 new gives a length of 3, with the new one at index 2.
         */
        private static Interceptor[] append(Interceptor[] added, Interceptor[] interceptors) {
            if (added == null) {
                return interceptors;
            }
            Interceptor[] all = Arrays.copyOf(added, added.length + interceptors.length);
            System.arraycopy(interceptors, 0, all, added.length, interceptors.length);
            return all;
        }
    }

}
