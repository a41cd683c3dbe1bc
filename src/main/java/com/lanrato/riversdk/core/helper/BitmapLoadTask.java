/*
 * Decodes a local image file on a background thread, shrunk to roughly screen size, and shows it
 * in an ImageView on the UI thread. Run the task with the file path as its first parameter. The
 * first decode pass reads only the image bounds. calculateInSampleSize then picks a power-of-two
 * factor against the activity's display size, and a second pass decodes the pixels. Both the
 * activity and the view are held weakly. A task that outlives them therefore decodes nothing or
 * drops its bitmap.
 */
package com.lanrato.riversdk.core.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    private String imagePath;
    private final WeakReference<ImageView> imageViewRef;
    private final WeakReference<Activity> activityRef;

    public BitmapLoadTask(Activity activity, ImageView imageView) {
        imageViewRef = new WeakReference<>(imageView);
        activityRef = new WeakReference<>(activity);
    }

    //返回压缩后的bitmap
    private Bitmap decodeScaledBitmap(Activity activity, String selectedImagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, the first decode only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        //得到屏幕的宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen's pixel size is the target. The sampled bitmap stays at least as large as the
        // screen in both dimensions.
        options.inSampleSize = calculateInSampleSize(options, displayMetrics.widthPixels, displayMetrics.heightPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(selectedImagePath, options);
    }

    //根据options计算压缩比例
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000-wide by 6000-high image on a 1080x1920 screen gives halves of 2000 and
        // 3000. 3000>1920 and 2000>1080, so the factor becomes 2. 1500>1920 fails, so the result
        // is 2, which decodes to 2000x3000. If either side already fits, the factor stays 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // Decode image in background.异步解析本地图片
    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is read, and calling with no parameters throws.
        imagePath = params[0];
        final Activity activity = activityRef.get();
        // If the activity has been collected, the task returns null, and onPostExecute leaves the
        // view alone.
        if (activity == null) {
            return null;
        }
        return decodeScaledBitmap(activity, imagePath);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the view unchanged. This happens when the activity is gone or the
        // file could not be decoded.
        if (imageViewRef != null && bitmap != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
