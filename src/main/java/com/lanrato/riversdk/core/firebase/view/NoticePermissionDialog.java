/*
 * Shows a notice permission prompt built from a Params object that the Builder fills. The
 * constructor inflates a layout found by resource name, looks up its views, then applies only the
 * Params fields that were set, so unset ones keep the layout's defaults. Close, confirm and back
 * each dismiss the dialog and report onCancel or onConfirm to the optional callback. Every click
 * is first passed to RiverDataMonitor.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NoticeCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    protected TextView contentText;
    protected ImageView iconView;
    protected TextView titleText;
    protected Button commitButton;
    protected ImageView closeButton;
    protected Params params;
    protected Context context;

    /**
     * params and context must be assigned before initView and updateViews, which read them;
     * touching outside the dialog does not close it.
     */
    public NoticePermissionDialog(Context context, Params params) {
        super(context);
        this.setCanceledOnTouchOutside(false);
        this.params=params;
        this.context = context;
        initView();
        updateViews();
    }

    /**
     * Runs once, from the constructor. contentSize -1 keeps the layout size, while 16 calls
     * setTextSize(16), which TextView reads as sp.
     */
    protected void updateViews() {
        if (StringUtils.isNotEmpty(params.content)) {
            contentText.setText(params.content);
        }
        if (params.contentSize != -1){
            contentText.setTextSize(params.contentSize);
        }
        if (StringUtils.isNotEmpty(params.title)) {
            titleText.setText(params.title);
        }
        if (StringUtils.isNotEmpty(params.confirmText)) {
            commitButton.setText(params.confirmText);
        }
        if (params.buttonBackground != null) {
            commitButton.setBackground(params.buttonBackground);
        }
        if (params.iconDrawable != null) {
            iconView.setImageDrawable(params.iconDrawable);
        }
    }

    protected void initView() {
        // The layout and view ids are resolved by name at runtime, and the view is inflated
        // without a parent.
        View rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_notice_permission_dialog"), null);
        setContentView(rootView);

        contentText = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        titleText = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "tv_title"));
        commitButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        closeButton = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"));
        iconView = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(context, "iv_notice_icon"));

        // Only these two views get this listener, so onClick handles just them.
        closeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The base handling closes the dialog first, so back is reported as a cancel just like the
        // close button.
        super.onBackPressed();
        if (params.callback != null) {
            params.callback.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Tracked before dismissal, for any clicked view.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(closeButton)) {
            this.dismiss();
            if (params.callback != null) {
                params.callback.onCancel();
            }
        } else if (v.equals(commitButton)) {
            this.dismiss();
            if (params.callback != null) {
                params.callback.onConfirm();
            }
        }
    }

    /**
     * Every build call hands the same Params object to the new dialog. Setters called afterwards
     * do not change views that are already built, but a new callback is still seen on the next
     * click.
     */
    public final static class Builder{
        private NoticePermissionDialog.Params params;

        public Builder(){
            params = new NoticePermissionDialog.Params();
        }

        public NoticePermissionDialog build (Context context) {
            NoticePermissionDialog dialog = new NoticePermissionDialog(context, params);
            return dialog;
        }

        public Builder setBtnBg(Drawable btnBg) {
            params.buttonBackground = btnBg;
            return this;
        }

        public Builder setComfirmText(String confirmText) {
            params.confirmText = confirmText;
            return this;
        }

        public Builder setContent(String content) {
            params.content = content;
            return this;
        }

        public Builder setContentSize(int contentSize) {
            params.contentSize = contentSize;
            return this;
        }

        public Builder setIconResId(Drawable iconDrawable) {
            params.iconDrawable = iconDrawable;
            return this;
        }

        public Builder setOnBtnClickListener(NoticeCallback callback) {
            params.callback = callback;
            return this;
        }
    }

    /**
     * Public fields read directly by the dialog; null or empty values mean "keep the layout
     * default".
     */
    public static class Params {
        public Drawable buttonBackground;
        public Drawable iconDrawable;
        public NoticeCallback callback;
        public String confirmText;
        public String title;
        public String content;
        /**
         * -1 marks "not set"; any other value is applied as a text size.
         */
        public int contentSize = -1;
    }
}
