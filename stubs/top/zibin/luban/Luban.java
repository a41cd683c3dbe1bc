/*
 * Stand-in for Luban (image compression, not served by the registry): with(ctx).load(path).get() scales each image down
 * (longest side at most 1280 px, by power-of-two sampling) and writes it as JPEG (quality 60) into cacheDir/luban.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public List<File> get() throws IOException {
            List<File> files = new ArrayList<>();
            for (String path : paths) {
                files.add(compress(path));
            }
            return files;
        }

        private File compress(String path) throws IOException {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int side = Math.max(opts.outWidth, opts.outHeight);
            opts.inSampleSize = 1;
            // Doubles until the longest side fits, e.g. 4000 px gives 4 (1000 px); Luban chooses
            // its sample size by its own aspect-ratio thresholds instead.
            while (side / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                throw new IOException("cannot decode image " + path);
            }
            File dir = new File(context.getCacheDir(), "luban");
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + "_" + files(dir) + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                // No EXIF rotation is applied in this stub, while Luban turns a JPEG by its
                // orientation tag before compressing.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            } finally {
                fos.close();
            }
            return out;
        }

        private static int files(File dir) {
            String[] names = dir.list();
            return names == null ? 0 : names.length;
        }
    }
}
