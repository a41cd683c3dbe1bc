/*
 * Takes OkHttp results on OkHttp's callback thread, where it also parses successful bodies with
 * the given StringParser. It then posts one outcome per call to the main thread, running onFinish
 * just before onSuccess or onFailure. A non-2xx status becomes a failure whose message is the
 * status code, and the response is closed in every path through onResponse.
 */
package sdk.support.lib.net.http.client.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import sdk.support.lib.net.http.client.parser.StringParser;

/**
 * OkHttp回调：解析响应后在主线程回调结果，非2xx响应视为失败
 */
public abstract class StringCallback<T> implements Callback {
    private final StringParser parser;

    public StringCallback(StringParser parser) {
        this.parser = parser;
    }

    public void onStart() {
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable t);

    /** 请求结束(成功或失败)，在主线程回调 */
    protected void onFinish() {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        postFailure(e);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call call, Response response) {
        final int code = response.code();
        try {
            if (!response.isSuccessful()) {
                // Example: a 404 response reaches onFailure as an Exception with message 404.
                postFailure(new Exception(String.valueOf(code)));
                return;
            }
            // Parsing happens here, before anything is posted, so onSuccess receives a result that
            // is already built.
            final T result = (T) parser.parse(response);
            post(new Runnable() {
                @Override
                public void run() {
                    onFinish();
                    onSuccess(code, result);
                }
            });
        } catch (final Exception e) {
            // Body read or parse errors become onFailure, like transport errors.
            postFailure(e);
        } finally {
            // Closing in finally releases the response even when the status is non-2xx or parsing
            // fails.
            response.close();
        }
    }

    private void postFailure(final Throwable t) {
        post(new Runnable() {
            @Override
            public void run() {
                onFinish();
                onFailure(t);
            }
        });
    }

    protected static void post(Runnable task) {
        // A new Handler on the main looper for each post, so callbacks run on the UI thread
        // whatever thread calls.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
