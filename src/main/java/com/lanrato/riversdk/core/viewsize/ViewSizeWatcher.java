/*
 * Reports a view's size to one ViewSizeListener. setup() attaches a ViewLayoutListener, records
 * the current size and reports it if it is non-zero; after that, each layout pass reports a size
 * that differs from the last recorded one. setup() must run before dispose(), which clears the
 * listener and detaches the layout listener.
 */
package com.lanrato.riversdk.core.viewsize;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

public class ViewSizeWatcher implements Disposable {
    public static final String TAG = "ViewSizeWatcher";

    private int width;

    private int height;

    private View view;
    private ViewSizeListener listener;
    private ViewLayoutListener layoutListener;

    public ViewSizeWatcher(View view) {
        this.view = view;
    }

    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        listener = null;

        layoutListener.dispose();
    }

    public void setup() {
        LogHelper.d(TAG, "setup: ");
        layoutListener = new ViewLayoutListener(view) {
            @Override
            public void onGlobalLayout() {
                int newWidth = view.getWidth();
                int newHeight = view.getHeight();
                // A change from wider-than-tall to taller-than-wide returns before the stored size
                // is updated. Example: stored 1920x1080 and new 1080x1920 is neither reported nor
                // recorded, so later tall passes keep being skipped until a pass comes that is not
                // taller than wide.
                if (width > height && newHeight > newWidth) {
                    // 横屏变换成竖屏时不会触发视图大小改变动作
                    return;
                }

                if (newWidth != width || newHeight != height) {
                    notifyViewSizeChanged(newWidth, newHeight);
                }

                width = newWidth;
                height = newHeight;
            }
        };

        width = view.getWidth();
        height = view.getHeight();

        // A view not yet laid out reads 0x0, which is not reported; its first real size then
        // arrives through onGlobalLayout, because it differs from the stored 0x0.
        if (height != 0 || width != 0) {
            notifyViewSizeChanged(width, height);
        }
    }

    public void setListener(ViewSizeListener listener) {
        this.listener = listener;
    }

    private void notifyViewSizeChanged(int newWidth, int newHeight) {
        LogHelper.d(TAG, "invokeViewSizeChangedListener: (" + newWidth + ", " + newHeight + ")");
        if (listener != null) {
            listener.onViewSizeChanged(view, newWidth, newHeight);
        }
    }
}
