/*
 * Shows a message as a full-width, undimmed dialog at the bottom of the window. show starts a
 * timer on the main thread that dismisses it after SHOW_TIME_MS. Every dismissal, by timer, back
 * or code, clears pending timer callbacks and then calls the OnHideListener if one is set.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * A message bar at the bottom of the screen that hides itself after a short time and then tells its
 * OnHideListener.
 */
public class SnackBar extends BaseDialog {

    /**
     * Delay in milliseconds from show until the automatic dismiss.
     */
    public static final long SHOW_TIME_MS = 2000L;

    public interface OnHideListener {
        void onHide();
    }

    private OnHideListener onHideListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SnackBar(Activity activity, String message) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_snackbar"), null);
        TextView tvMessage = view.findViewById(ResourceUtils.getResourceId(activity, "tv_snackbar_message"));
        tvMessage.setText(message);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Without dimming, the screen behind stays fully visible while the bar shows.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing pending callbacks stops a timer posted for this bar from lingering
                // after an early close.
                handler.removeCallbacksAndMessages(null);
                if (onHideListener != null) {
                    onHideListener.onHide();
                }
            }
        });
    }

    /**
     * May be set before or after show; it is read when the bar is dismissed.
     */
    public void setOnhideListener(OnHideListener listener) {
        onHideListener = listener;
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_TIME_MS);
    }
}
