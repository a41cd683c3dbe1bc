/*
 * Builds a dialog that shows a given title and body text in an inflated layout with a close icon.
 * The constructor does all of the setup, so the text is fixed at creation. Touching outside the
 * dialog does not close it, and the close icon dismisses it after reporting the click to the
 * monitor.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 问题说明窗口
 */
public class QuestionDialog extends BaseDialog {

    public QuestionDialog(Context context, String title, String content) {
        super(context);

        this.initDialogContent(context, title, content);
    }

    /**
     * 初始化对话框布局
     */
    private void initDialogContent(Context context, String title, String content) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int layoutId = ResourceUtils.getLayoutId(getContext(), "i1_sdk_fb_social_question_dialog");
        // Inflated without a parent because setContentView then attaches it to the dialog window.
        View dialogView = layoutInflater.inflate(layoutId, null);
        setContentView(dialogView);
        setCanceledOnTouchOutside(false);

        TextView titleTv = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(context, "tvTitle"));
        TextView contentTv = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(context, "tvContent"));
        titleTv.setText(title);
        contentTv.setText(content);
        ImageView closeBtn = (ImageView) dialogView.findViewById(ResourceUtils.getResourceId(context, "iv_dialog_close"));
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The anonymous listener, not the dialog, is passed as the owner of the tracked
                // click.
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                dismiss();
            }
        });
    }


}
