/*
 * Shows a modal prompt with a message and cancel/confirm buttons ahead of a permission request,
 * then reports which button the user pressed. ApplyPermissionDialogBuilder fills an
 * ApplyPermissionDialogParams object, and build hands that same object to the constructor. The
 * constructor inflates the layout, looks up the three text views, and only then copies the
 * non-empty strings onto them. Each button click is recorded with RiverDataMonitor, closes the
 * dialog, and then calls the matching NoticeCallback method if one was set.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NoticeCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 权限申请中间层提示框
 */
public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {

    private Context context;

    private ApplyPermissionDialogParams params;

    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;

    public ApplyPermissionDialog(Context context, ApplyPermissionDialogParams params) {
        super(context);
        this.params = params;
        this.context = context;
        // initView must run before bindData, because bindData writes into the views that initView
        // looks up.
        initView();
        bindData();
    }

    private void bindData() {
        // A null or empty string leaves the text the layout already defines, so every param is
        // optional.
        if (StringUtils.isNotEmpty(params.content)) {
            contentView.setText(params.content);
        }
        if (StringUtils.isNotEmpty(params.cancelText)) {
            cancelView.setText(params.cancelText);
        }
        if (StringUtils.isNotEmpty(params.confirmText)) {
            confirmView.setText(params.confirmText);
        }
    }

    private void initView() {
        View inflate = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "r1_sdk_floatview_apply_permission_dialog"), null);
        setContentView(inflate);
        contentView = (TextView) inflate.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        cancelView = (TextView) inflate.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        confirmView = (TextView) inflate.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // A touch outside the window leaves the dialog open.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        // The dialog is dismissed before the callback runs, and a null listener just closes it
        // with no report. Clicks on any other view are tracked but otherwise ignored.
        if (view.equals(cancelView)) {
            dismiss();
            if (null != params.listener) {
                params.listener.onCancel();
            }
        } else if (view.equals(confirmView)) {
            dismiss();
            if (null != params.listener) {
                params.listener.onConfirm();
            }
        }
    }

    public static final class ApplyPermissionDialogBuilder {
        /**
         * Each builder owns its own params, and build passes this object rather than a copy. The
         * listener is read at click time, so a later setOnBtnClickListener on the same builder
         * still reaches an already built dialog.
         */
        private ApplyPermissionDialogParams params = new ApplyPermissionDialogParams();

        public ApplyPermissionDialog build(Context context) {
            return new ApplyPermissionDialog(context, params);
        }

        public ApplyPermissionDialogBuilder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        public ApplyPermissionDialogBuilder setComfirmText(String confirmText) {
            params.confirmText = confirmText;
            return this;
        }

        public ApplyPermissionDialogBuilder setContent(String content) {
            params.content = content;
            return this;
        }

        public ApplyPermissionDialogBuilder setOnBtnClickListener(NoticeCallback listener) {
            params.listener = listener;
            return this;
        }
    }

    public static class ApplyPermissionDialogParams {
        public String content;
        public String confirmText;
        public String cancelText;
        public NoticeCallback listener;
    }
}
