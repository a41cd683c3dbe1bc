package app.sdk.core.net.okhttp.client.callback;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 下载回调：把响应内容保存到 dir/fileName，进度与结果都在主线程回调
 */
public abstract class ResponseCallback implements Callback {
    private final String dir;
    private final String fileName;
    private boolean started;

    public ResponseCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public void onUIStart() {
    }

    public void onUIProgress(Progress progress) {
    }

    public void onUIFinish() {
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    /** 由ResponseBodyHelper在读取响应体时调用(工作线程) */
    public void onProgress(long currentBytes, long totalBytes) {
        if (!started) {
            started = true;
            post(new Runnable() {
                @Override
                public void run() {
                    onUIStart();
                }
            });
        }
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

    @Override
    public void onFailure(Call call, IOException e) {
        postFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                postFailure(new Exception(String.valueOf(response.code())));
                return;
            }
            final File file = save(response);
            post(new Runnable() {
                @Override
                public void run() {
                    onUIFinish();
                    onSuccess(file);
                }
            });
        } catch (Exception e) {
            postFailure(e);
        } finally {
            response.close();
        }
    }

    private File save(Response response) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private void postFailure(final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                onUIFinish();
                onFailure(e);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
