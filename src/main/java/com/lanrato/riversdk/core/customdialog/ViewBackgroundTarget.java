/*
 * Image-load target that paints a view's background: the placeholder when loading starts, the
 * error image on failure, and the loaded image when it is ready.
 */
package com.lanrato.riversdk.core.customdialog;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.Target;

/**
 * 把加载到的图片设置为 View 的背景
 */
public class ViewBackgroundTarget implements Target<Drawable> {
    private final View view;

    public ViewBackgroundTarget(View view) {
        this.view = view;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // A null placeholder leaves the current background unchanged.
        if (placeholder != null) {
            view.setBackground(placeholder);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (errorDrawable != null) {
            view.setBackground(errorDrawable);
        }
    }

    @Override
    public void onResourceReady(Drawable resource) {
        // There is no null check here, so the loaded drawable always replaces the background.
        view.setBackground(resource);
    }
}
