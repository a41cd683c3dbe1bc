/*
 * Wraps an OkHttpClient so that every response body reports the cumulative bytes read to a
 * ResponseCallback. A network interceptor is added to a copy made with newBuilder, and the client
 * passed in keeps its own settings. The interceptor swaps each response's body for a
 * ProgressResponseBody, which passes content type and length through from the original body. It
 * counts bytes in a forwarding source as the caller reads.
 */
package com.lanrato.riversdk.net.okhttp.plus.body;

import java.io.IOException;

import app.sdk.core.net.okhttp.client.callback.ResponseCallback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 为响应体加上下载进度回调
 */
public class ResponseBodyHelper {

    public static OkHttpClient wrapClient(OkHttpClient client, final ResponseCallback callback) {
        // As a network interceptor it runs once per network request, so each redirect hop's body
        // is wrapped as well.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), callback)).build();
            }
        }).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ResponseCallback callback;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ResponseCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and reused, so the running byte count survives repeated source() calls.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        // -1 marks end of stream and is not added. The callback still fires then,
                        // so a 1000-byte body read as 512 then 488 reports 512, 1000, 1000.
                        long n = super.read(sink, byteCount);
                        if (n != -1) {
                            read += n;
                        }
                        // The total is whatever the wrapped body reports, which is -1 when the
                        // length is unknown.
                        callback.onProgress(read, contentLength());
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
