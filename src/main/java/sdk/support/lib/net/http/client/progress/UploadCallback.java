/*
 * Adds main-thread start, progress and finish hooks to StringCallback. onStart posts onUIStart,
 * and the inherited finish step calls onUIFinish. onProgress wraps the byte counts in a Progress
 * and posts onUIProgress.
 */
package sdk.support.lib.net.http.client.progress;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import sdk.support.lib.net.http.client.callback.StringCallback;
import sdk.support.lib.net.http.client.parser.StringParser;

/**
 * 上传回调：在StringCallback基础上增加上传进度(主线程)
 */
public abstract class UploadCallback<T> extends StringCallback<T> {

    public UploadCallback(StringParser parser) {
        super(parser);
    }

    public void onUIStart() {
    }

    public void onUIProgress(Progress progress) {
    }

    public void onUIFinish() {
    }

    @Override
    public void onStart() {
        post(new Runnable() {
            @Override
            public void run() {
                onUIStart();
            }
        });
    }

    @Override
    protected void onFinish() {
        // StringCallback calls this from its posted runnables, which already run on the main
        // thread, so it is not posted again.
        onUIFinish();
    }

    /** 由上传请求体在写数据时调用(工作线程) */
    public void onProgress(long currentBytes, long totalBytes) {
        // An unknown or zero total, such as -1, produces no progress report at all.
        if (totalBytes <= 0) {
            return;
        }
        final Progress progress = new Progress(currentBytes, totalBytes);
        post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(progress);
            }
        });
    }
}
