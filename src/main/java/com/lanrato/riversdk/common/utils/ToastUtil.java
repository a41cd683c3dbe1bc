/*
 * Shows a short toast of a given text or of a named string resource. toastByResName turns the name
 * into text and hands it to toastByData, which checks its input and then shows the toast on the
 * main looper.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class ToastUtil {

    public static void toastByData(final Context context, final String msg) {
        if (context == null || StringUtils.isEmpty(msg)) {
            return;
        }
        // Uses the application context when one exists, so the posted toast does not hold a
        // short-lived Activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast must be made on the main thread: from the main thread it is shown at once, and
        // from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** toast of the string resource with that name */
    public static void toastByResName(Context context, String resName) {
        if (context == null) {
            return;
        }
        // If the lookup yields null or empty text, toastByData shows nothing.
        toastByData(context, ResourceUtils.getString(context, resName));
    }
}
