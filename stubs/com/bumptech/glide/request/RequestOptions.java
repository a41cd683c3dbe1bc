/*
 * Stand-in for Glide's RequestOptions: placeholder / error / fallback drawables, scale type and target size.
 */
package com.bumptech.glide.request;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class RequestOptions {
    private int placeholderId;
    private int errorId;
    private Drawable errorDrawable;
    private int fallbackId;
    private ImageView.ScaleType scaleType;
    private int overrideWidth;
    private int overrideHeight;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions error(Drawable drawable) {
        errorDrawable = drawable;
        return this;
    }

    public RequestOptions fallback(int resourceId) {
        fallbackId = resourceId;
        return this;
    }

    public RequestOptions centerCrop() {
        // Only records a scale type, whereas Glide adds a CenterCrop transformation that crops the
        // loaded bitmap.
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public RequestOptions fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    public RequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public Drawable getPlaceholderDrawable(Context context) {
        return drawable(context, placeholderId);
    }

    public Drawable getErrorDrawable(Context context) {
        // The drawable wins whichever was set last; in Glide, setting one error form clears the
        // other.
        return errorDrawable != null ? errorDrawable : drawable(context, errorId);
    }

    public Drawable getFallbackDrawable(Context context) {
        return drawable(context, fallbackId);
    }

    private static Drawable drawable(Context context, int id) {
        if (id == 0) {
            return null;
        }
        try {
            return context.getResources().getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
