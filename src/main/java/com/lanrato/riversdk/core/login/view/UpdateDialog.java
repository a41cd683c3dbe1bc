/*
 * A two-button confirm/cancel dialog built from a DialogConfig. DialogBuilder fills the config,
 * and the constructor inflates the layout by resource name, then copies the config values onto the
 * views. Cancel, confirm and the back key report to the config's NoticeCallback, and a click
 * outside the dialog does not close it.
 */
package com.lanrato.riversdk.core.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NoticeCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {
    private DialogConfig config;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private Context context;

    public UpdateDialog(Context context, DialogConfig config) {
        super(context);
        // 点击对话框外部不关闭
        setCanceledOnTouchOutside(false);
        this.config = config;
        this.context = context;

        // initView must run before bindData, because bindData writes into the views that initView
        // looks up.
        initView();
        bindData();
    }

    private void bindData(){
        // An empty or null text keeps whatever the layout already shows, so each label in the
        // config is optional.
        if (StringUtils.isNotEmpty(config.content)) {
            contentView.setText(config.content);
        }

        // -1 is the "not set" marker from DialogConfig, so the layout's text size stays unless a
        // size was given.
        if (config.contentSize != -1){
            contentView.setTextSize(config.contentSize);
        }

        if (StringUtils.isNotEmpty(config.cancelText)) {
            cancelView.setText(config.cancelText);
        }

        if (StringUtils.isNotEmpty(config.confirmText)) {
            confirmView.setText(config.confirmText);
        }
    }

    private void initView(){
        View rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_user_update_dialog"), null);
        setContentView(rootView);

        contentView = rootView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        cancelView = rootView.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        confirmView = rootView.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // After the base class handles the back key, the listener gets onCancel, the same as
        // pressing the cancel button.
        super.onBackPressed();
        if (config.listener != null){
            config.listener.onCancel();
        }
    }

    @Override
    public void onClick(View view) {
        // The click is tracked before it is handled, so both buttons and any other view with this
        // listener get tracked.
        RiverDataMonitor.getInstance().trackViewClick(this, view);

        if (view.equals(cancelView)){
            // The dialog is dismissed before the listener runs, so a listener that opens a new
            // dialog does not stack it over this one.
            dismiss();
            if (config.listener != null){
                config.listener.onCancel();
            }
        }else if (view.equals(confirmView)){
            dismiss();
            if (config.listener != null){
                config.listener.onConfirm();
            }
        }
    }

    public static class DialogConfig{
        /**
         * -1 means no text size override, as checked in bindData.
         */
        public int contentSize = -1;
        public String content;
        public NoticeCallback listener;
        public String cancelText;
        public String confirmText;
    }

    public static final class DialogBuilder {
        /**
         * One config object is filled by all setters and handed directly to every dialog this
         * builder makes, so dialogs built from the same builder share one config.
         */
        private DialogConfig config = new DialogConfig();

        public DialogBuilder setContentSize(int size){
            config.contentSize = size;
            return this;
        }

        public DialogBuilder setContent(String content) {
            config.content = content;
            return this;
        }

        public DialogBuilder setOnBtnClickListener(NoticeCallback listener){
            config.listener = listener;
            return this;
        }

        public DialogBuilder setCancelText(String cancelText){
            config.cancelText = cancelText;
            return this;
        }

        /**
         * Sets the confirm button label; the method name is spelled as declared.
         */
        public DialogBuilder setComfirmText(String confirmText){
            config.confirmText = confirmText;
            return this;
        }

        public UpdateDialog build(Context context) {
            return new UpdateDialog(context, config);
        }
    }
}
