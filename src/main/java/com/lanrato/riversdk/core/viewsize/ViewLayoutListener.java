/*
 * Base for global-layout listeners. Each one attaches itself to its view's ViewTreeObserver when
 * constructed and detaches in dispose(); subclasses supply onGlobalLayout.
 */
package com.lanrato.riversdk.core.viewsize;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class ViewLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener, Disposable {

    private View view;

    public ViewLayoutListener(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void dispose() {
        // Below API 16 only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT >= 16) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
