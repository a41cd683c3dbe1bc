/*
 * Builds multipart form uploads with OkHttp and can report upload progress. Callers chain url,
 * tag, params and addFile, then call enqueue; enqueue stores the callback before the request is
 * built, so buildRequest wraps the body in a byte-counting body. A request built through execute,
 * with no callback stored, has no progress reports. The shared CallFactory steps do the header
 * copying, sending and turning bad-URL errors into failures.
 */
package app.sdk.core.net.okhttp.client.request;

import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import sdk.support.lib.net.http.client.progress.UploadCallback;

/**
 * 文件上传请求(multipart/form-data)，带上传进度
 */
public class ByteCallFactory<T> extends CallFactory {
    /**
     * Every file part is sent with this generic binary type, whatever the file holds.
     */
    private static final MediaType STREAM = MediaType.get("application/octet-stream");

    private final List<Pair<String, File>> files = new ArrayList<>();
    private UploadCallback<T> callback;

    public ByteCallFactory(OkHttpClient client) {
        super(client);
    }

    public ByteCallFactory<T> url(String url) {
        this.url = url;
        return this;
    }

    public ByteCallFactory<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Values are copied in now; later changes to the caller's map are not seen, and null values
     * become empty strings.
     */
    public ByteCallFactory<T> params(Map<String, String> params) {
        putParams(params);
        return this;
    }

    public ByteCallFactory<T> addFile(Pair<String, File> file) {
        files.add(file);
        return this;
    }

    @Override
    protected Request buildRequest() {
        // Text fields come first, then files, each in the order they were added.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Pair<String, File> file : files) {
            // The part name is the pair's first value, and the file name sent is the file's own
            // name without its directory.
            body.addFormDataPart(file.first, file.second.getName(), RequestBody.create(STREAM, file.second));
        }
        RequestBody requestBody = body.build();
        // Without a callback the plain multipart body is sent, with no counting.
        if (callback != null) {
            requestBody = new ProgressRequestBody(requestBody, callback);
        }
        return newBuilder().url(url).post(requestBody).build();
    }

    /**
     * onStart runs before the request is built, so it is called even when a bad URL then gives an
     * immediate failure through the same callback.
     */
    public void enqueue(UploadCallback<T> callback) {
        this.callback = callback;
        callback.onStart();
        enqueueCall(callback);
    }

    /**
     * Wraps a body and forwards its bytes through a counting sink, reporting bytes written so far
     * against the total length.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final UploadCallback<?> callback;

        ProgressRequestBody(RequestBody body, UploadCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            // Delegated so the multipart boundary in the content type matches the one inside the
            // wrapped body.
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // A new counter for each write, so a body written a second time counts again from
            // zero.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Counts after passing bytes on, so each progress report covers bytes already
                    // handed to the real sink.
                    super.write(source, byteCount);
                    written += byteCount;
                    callback.onProgress(written, total);
                }
            });
            body.writeTo(counting);
            // The buffered wrapper holds back up to a segment of bytes; without this flush the
            // tail would not reach the sink and the last progress report would fall short of the
            // total.
            counting.flush();
        }
    }
}
