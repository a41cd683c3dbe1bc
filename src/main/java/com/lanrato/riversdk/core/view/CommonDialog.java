/*
 * Builds a generic dialog from a layout with a title, a message and one button; the setters return
 * this so calls can chain. Until setPositiveButton is called the button only closes the dialog;
 * afterwards it runs the given listener, if any, and then closes. Outside touches do not close it,
 * but back still does.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Title, message and one button; the button runs its listener and closes the dialog.
 */
public class CommonDialog extends BaseDialog {

    protected final TextView tvTitle;
    protected final TextView tvMessage;
    protected final Button btnPositive;

    public CommonDialog(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_common_dialog"), null);
        tvTitle = view.findViewById(ResourceUtils.getResourceId(activity, "tv_common_title"));
        tvMessage = view.findViewById(ResourceUtils.getResourceId(activity, "tv_common_message"));
        btnPositive = view.findViewById(ResourceUtils.getResourceId(activity, "btn_common_positive"));
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    public CommonDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public CommonDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btnPositive.setText(text);
        // Replaces the constructor's listener instead of adding one; each further call replaces it
        // and the label again.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The dialog closes after the listener, so the listener still sees it showing; if
                // the listener throws, it stays open.
                dismiss();
            }
        });
        return this;
    }
}
