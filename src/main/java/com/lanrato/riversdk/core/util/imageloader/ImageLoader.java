/*
 * Loads an image into an ImageView from a drawable id URL, a local path or an http(s) address.
 * Drawable ids are set at once; other images are looked up in an in-memory LRU cache keyed by the
 * URL string, and on a miss decoded on one of three background threads, cached, and posted to the
 * main thread. The view's tag holds the latest URL, so a late result for an older request is
 * dropped. getInstance ignores its Context.
 */
package com.lanrato.riversdk.core.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载: http(s) 地址、本地文件路径与 "drawable://资源id", 内存缓存, 后台解码后在主线程设置
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final String DRAWABLE_SCHEME = "drawable://";
    private static volatile ImageLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * The limit is a sixteenth of the maximum heap, counted in bytes because sizeOf returns each
     * bitmap's byte count; with a 256 MB heap the cache holds up to 16 MB before evicting the
     * least recently used entries.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void loadImage(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    public void displayImage(final String url, final ImageView imageView) {
        // A null view or a null or empty URL is ignored and the current image stays.
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        // 列表项复用时只显示最后一次请求的图片
        imageView.setTag(url);
        if (url.startsWith(DRAWABLE_SCHEME)) {
            try {
                imageView.setImageResource(Integer.parseInt(url.substring(DRAWABLE_SCHEME.length())));
            } catch (NumberFormatException e) {
                LogHelper.w(TAG, "bad drawable url " + url);
            }
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Failed decodes are not cached, so the next call with that URL tries again.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread: if the view was reused for another URL
                        // meanwhile, the bitmap stays only in the cache.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 15 s per read; a timeout or an HTTP error status makes
            // getInputStream throw, ending in the catch with null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "load " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including failures, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
