/*
 * Spinner dialog that neither back nor outside touches can close, so the code that shows it must
 * dismiss it.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Modal spinner shown while a request with progress is running.
 */
public class SDKProgressDialog extends BaseDialog {

    public SDKProgressDialog(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_progress_dialog"), null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Safe to call repeatedly: it shows only when hidden, so BaseDialog's show tracking runs once
     * per display.
     */
    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
