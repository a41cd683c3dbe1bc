/*
 * Decodes image files into bitmaps at reduced sample sizes, rotates them by their EXIF orientation
 * and writes them back as JPEG or PNG. The decoding paths first read only the image bounds with
 * inJustDecodeBounds, choose a sample size from those bounds, and then decode the pixels. The JPEG
 * writers re-encode in memory at falling quality until the bytes drop under about a megabyte,
 * decode that result and write it at quality 90. saveJpeg, saveAsPng and rotateBitmap (when it
 * rotates) recycle the bitmap they are given, so callers must not use it afterwards.
 */
package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static final String TAG = "BitmapUtil";

    /**
     * Doubles the sample size while both sides, divided by it, still exceed the requested sides,
     * so the result is a power of two. Example: 3000x4000 against 720x1280 gives 2 (1500x2000,
     * both still larger), then 4 (750x1000, height no longer above 1280), so it returns 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            while(width / inSampleSize > reqWidth && height / inSampleSize > reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize > 0 ? inSampleSize : 1;
    }

    public static Bitmap loadThumbnail(String path) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        // This first decode fills only outWidth and outHeight and returns no pixels.
        mOptions.inJustDecodeBounds = true;
        mOptions.inDither = false;
        mOptions.inPurgeable = true;
        mOptions.inInputShareable = true;
        BitmapFactory.decodeFile(path, mOptions);
        // Sample down by the smaller of the two side ratios against 200px
        int sampleSize = 1;
        if (mOptions.outHeight > 200 || mOptions.outWidth > 200) {
            int heightScale = Math.round(mOptions.outHeight / 200.0F);
            int widthScale = Math.round(mOptions.outWidth / 200.0F);
            // Example: a 1000x3000 image gives heightScale round(15)=15 and widthScale round(5)=5,
            // so the sample is 5; a 250x250 image gives round(1.25)=1 and is decoded at full size.
            sampleSize = heightScale < widthScale ? heightScale : widthScale;
        }

        mOptions.inJustDecodeBounds = false;
        mOptions.inSampleSize = sampleSize;
        Bitmap bm = BitmapFactory.decodeFile(path, mOptions);
        // Returns an immutable ARGB_8888 copy, whatever config the decoder produced.
        Bitmap bm2 = bm.copy(Bitmap.Config.ARGB_8888, false);
        return bm2;
    }

    /**
     * Returns null for an empty path, for a file BitmapFactory cannot decode, or when decoding
     * throws.
     */
    public static Bitmap decodeBitmap(String filePath) {
        LogHelper.i(TAG,"getBitmap filePath = " + filePath);
        if (StringUtils.isEmpty(filePath)) {
            return null;
        } else {
            Bitmap result = null;

            try {
                result = BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG,"getBitmap error e = " + e);
            }

            return result;
        }
    }

    /**
     * Decodes at a power-of-two sample bounded by 720x1280, then saveJpeg overwrites the same file
     * and recycles the bitmap.
     */
    public static void compressAndSaveSampled(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 720, 1280);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        saveJpeg(bitmap, filePath);
    }

    private static Bitmap decodeRotated(String path) {
        Bitmap bitmap = loadThumbnail(path);
        int degree = readPictureDegree(path);
        return rotateBitmap(bitmap, degree);
    }

    /**
     * Maps the EXIF orientation to a rotation angle: 3 gives 180, 6 gives 90, 8 gives 270; a
     * missing tag (read as 1), every other value and a read failure give 0.
     */
    private static int readPictureDegree(String path) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt("Orientation", 1);
            switch(orientation) {
                case 3:
                    // Case 3 falls through into the shared break, which keeps the 180.
                    degree = 180;
                case 4:
                case 5:
                case 7:
                default:
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG,"readPictureDegree error:" + e.getMessage());
        }

        return degree;
    }

    /**
     * Overwrites filePath with a JPEG whose in-memory encoding is at most 1 MB, and recycles bm.
     */
    public static void saveJpeg(Bitmap bm, String filePath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Lower the quality until the JPEG is at most 1 MB
        while(baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Quality is lowered after each encode, so the loop encodes at 100, 90, 80 and so on.
            quality -= 10;
        }

        bm.recycle();
        // The bitmap written below is decoded from the compressed bytes, so it carries the quality
        // chosen by the loop.
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);

        try {
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogHelper.e(TAG,"bitmap size=" + getBitmapSize(bitmap));
        bitmap.recycle();
    }

    /**
     * Deletes any existing file, writes a lossless PNG, recycles the bitmap, and returns the File,
     * or null when opening or writing the file fails.
     */
    public static File saveAsPng(Bitmap bitmap, String filePath) {
        try {
            File fileTemp = new File(filePath);
            if (fileTemp.exists()) {
                fileTemp.delete();
            }

            FileOutputStream out = new FileOutputStream(fileTemp);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            out.flush();
            out.close();
            return fileTemp;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes at full resolution, so nothing is sampled down; returns true unless the final write
     * throws.
     */
    public static boolean compressImage(String filePath) {
        LogHelper.i(TAG,"compressImage");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // The threshold uses integer kilobytes: 1,025,000 bytes is 1000 KB and stops the loop,
        // since it is not above 1000.
        while(baos.toByteArray().length / 1024 > 1000) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);

        try {
            FileOutputStream out = null;
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null gives 0; below API 12, rowBytes times height gives the same byte count that
     * getByteCount reports.
     */
    public static long getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0L;
        } else if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    public static File compressBitmap(String oldFile, String newFile) {
        LogHelper.e(TAG,"compressBitmap oldPath = " + oldFile + " newPath=" + newFile);
        // The angle is read from oldFile before any re-encoding, because the rotation is applied
        // only after the PNG round trip below.
        int degree = readPictureDegree(oldFile);
        LogHelper.e(TAG,"compressBitmap degree = " + degree);
        Bitmap bm = loadThumbnail(oldFile);
        File file = saveAsPng(bm, newFile);
        // Reloads the PNG just written to newFile, whose shorter side is already near 200px,
        // rotates it and overwrites newFile.
        bm = loadThumbnail(file.getAbsolutePath());
        bm = rotateBitmap(bm, degree);
        return saveAsPng(bm, newFile);
    }

    /**
     * Returns the input unchanged for an angle of 0 or a null bitmap; otherwise returns a filtered
     * rotated copy and recycles the input, so for 90 or 270 width and height swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate != 0 && bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix m = new Matrix();
            m.postRotate(rotate);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            return rotated;
        } else {
            return bitmap;
        }
    }

    /**
     * Scales both axes by ratio and leaves the input intact; ratio 0.5 on 800x600 gives 400x300.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        Matrix m = new Matrix();
        m.postScale(ratio, ratio);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return newBitmap;
    }
}
