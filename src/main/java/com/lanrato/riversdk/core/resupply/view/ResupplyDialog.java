/*
 * Builds a modal Android dialog with a text or custom-view body and up to two buttons, and reports
 * button taps to a NoticeCallback. The constructor inflates the layout by resource name and wires
 * both buttons to this dialog's onClick. Callers then chain setContent and setClickListener, each
 * of which returns the dialog. A button appears only when its label is non-empty, and
 * updateSplitVisibility hides the button row and dividers to match. A tap is passed to
 * RiverDataMonitor, then the dialog closes and calls onConfirm or onCancel.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NoticeCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 补发奖励提醒框
 */

public class ResupplyDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = "ResupplyDialog";
    private Activity activity;
    private FrameLayout contentContainer;
    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;
    private LinearLayout buttonLayout;
    private NoticeCallback clickListener;

    private View verticalSplit;// 垂直分割线
    private View horizontalSplit;// 水平分割线

    /**
     * initView runs here, so every view field is bound before a setter runs; setClickListener uses
     * the buttons without null checks.
     */
    public ResupplyDialog(Activity context) {
        super(context);
        this.activity = context;
        initView(context);
    }

    /**
     * Shows the row and horizontal divider if at least one button is on, and the vertical divider
     * only if both are on. For example, confirm only leaves the row visible and the vertical
     * divider gone; neither hides the row entirely. It returns early if either divider is missing
     * from the layout, but buttonLayout is not checked.
     */
    private void updateSplitVisibility(boolean isConfirmEnabled, boolean isCancelEnabled) {
        if (horizontalSplit == null || verticalSplit == null) {
            return;
        }

        if (!isConfirmEnabled && !isCancelEnabled) {
            // 隐藏两个按钮对应分割线
            horizontalSplit.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            horizontalSplit.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        }

        if (isConfirmEnabled && isCancelEnabled) {
            verticalSplit.setVisibility(View.VISIBLE);
        } else {
            verticalSplit.setVisibility(View.GONE);
        }
    }

    private void initView(Activity context) {
        LogHelper.e(TAG,"initView");
        // The default is that an outside touch does not close the dialog; setCanceled can change
        // this later.
        this.setCanceledOnTouchOutside(false);

        // The layout and ids are looked up by name through ResourceUtils, and the view is inflated
        // with no parent.
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "r1_sdk_resupply_dialog"),
                null);
        setContentView(view);
        contentContainer = view.findViewById(ResourceUtils.getResourceId(context, "fl_content"));
        contentText = view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        confirmButton = view.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));
        cancelButton = view.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        buttonLayout = view.findViewById(ResourceUtils.getResourceId(context, "ll_btn"));
        verticalSplit = view.findViewById(ResourceUtils.getResourceId(context, "vertical_split"));
        horizontalSplit = view.findViewById(ResourceUtils.getResourceId(context, "horizontal_split"));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dialog.onBackPressed cancels only when the dialog is cancelable, so !isShowing means
        // Back really closed it. After setCanceled(false), Back does nothing and onCancel is not
        // called.
        if (clickListener != null && !isShowing()) {
            clickListener.onCancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Each click is reported before the button is matched.
        RiverDataMonitor.getInstance().trackViewClick(this,view);
        if (view.equals(confirmButton)) {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            dismiss();
            if (clickListener != null) {
                clickListener.onConfirm();
            }

        } else if (view.equals(cancelButton)) {
            dismiss();
            if (clickListener != null) {
                clickListener.onCancel();
            }
        }
    }

    public ResupplyDialog setCanceled(boolean flag) {
        LogHelper.e(TAG, "setCanceled flag=" + flag);

        // One flag controls both the outside touch and the Back key.
        this.setCanceledOnTouchOutside(flag);
        this.setCancelable(flag);
        return this;
    }

    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content=" + content);
        // A null or empty string leaves the body unchanged, so a failed lookup in setContent(int)
        // makes no change.
        if (StringUtils.isEmpty(content)) {
            return this;
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
        if (contentText != null) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }

        return this;
    }

    public ResupplyDialog setContent(int resId) {
        LogHelper.d(TAG, "setContent resId = " + resId);
        // This stays null if the lookup throws, for example on an invalid id, and the String
        // overload then ignores it.
        String content = null;
        try {
            content = activity.getApplicationContext().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }

        return this.setContent(content);
    }

    /**
     * A custom view hides the text view and is appended to the container, so a repeated call adds
     * another view next to the earlier ones.
     */
    public ResupplyDialog setContent(View view) {
        if (view != null && contentText != null && contentContainer != null) {
            this.contentContainer.setVisibility(View.VISIBLE);
            this.contentText.setVisibility(View.GONE);

            this.contentContainer.addView(view);
        }

        return this;
    }

    public ResupplyDialog setClickListener(int confirmTextResId,
                                           int cancelTextResId, NoticeCallback clickListner) {
        LogHelper.d(TAG, "setClickListener confirmTextResId = "
                + confirmTextResId);
        LogHelper.d(TAG,
                "setClickListener cancelTextResId = " + cancelTextResId);
        String confirmText = null;
        String cancelText = null;
        // An id of -1 leaves the label null, which hides that button.
        if(confirmTextResId != -1) {
            try {
                confirmText = activity.getApplicationContext().getString(
                        confirmTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG,
                        "setClickListener confirmTextResId error = "
                                + e.getMessage());
            }
        }
        if(cancelTextResId != -1) {
            try {
                cancelText = activity.getApplicationContext().getString(
                        cancelTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG,
                        "setClickListener cancelTextResId error = "
                                + e.getMessage());
            }
        }
        // Labels that were not resolved reach the String overload as null.
        return this.setClickListener(confirmText, cancelText, clickListner);
    }

    public ResupplyDialog setClickListener(String confirmText,
                                           String cancelText, NoticeCallback clickListner) {
        // Each call replaces the callback, and null is allowed, in which case taps only dismiss.
        this.clickListener = clickListner;
        boolean isConfirmEnabled = false;// 补发奖励按钮是否开启可点击事件
        boolean isCancelEnabled = false;// 取消按钮是否开启可点击事件

        // A non-empty label both shows the button and counts it as enabled for the dividers.
        if (StringUtils.isNotEmpty(confirmText)) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmText);
            isConfirmEnabled = true;
        } else {
            confirmButton.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(cancelText)) {
            this.cancelButton.setVisibility(View.VISIBLE);
            this.cancelButton.setText(cancelText);
            isCancelEnabled = true;
        } else {
            this.cancelButton.setVisibility(View.GONE);
        }

        // This runs after both buttons are set, so the dividers match the final pair.
        updateSplitVisibility(isConfirmEnabled, isCancelEnabled);

        return this;
    }
}
