package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * Base of the SDK dialogs: no title, transparent window (the layout draws its own frame); each show is
 * reported to the data monitor.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Dim amount of what lies behind the dialog. */
    public BaseDialog setBackgroundAlpha(float alpha) {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(alpha);
        }
        return this;
    }

    /** Tag read back by the click/show tracking (decor view tag). */
    public BaseDialog setTag(String tag) {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setTag(tag);
        }
        return this;
    }

    @Override
    public void show() {
        super.show();
        RiverDataMonitor.getInstance().trackUIShow(this);
    }
}
