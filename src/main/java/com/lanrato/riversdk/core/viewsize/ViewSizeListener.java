/*
 * Receives a view's new width and height, as reported by ViewSizeWatcher.
 */
package com.lanrato.riversdk.core.viewsize;

import android.view.View;

public interface ViewSizeListener {

    void onViewSizeChanged(View view, int newWidth, int newHeight);

}
