/*
 * Builds a non-cancelable popup from a DialogParams object. The constructor inflates the layout,
 * finds the title, content and two button views by resource name, then applies each non-null part
 * of the params. Each part's background comes from an image URL loaded by Glide, a color string or
 * a drawable, checked in that order. A click on either button dismisses the dialog and runs the
 * action string from that button's params. Links go through an OpenLinkListener when one is set,
 * and through WebViewUtil otherwise. The listener is read only at click time, so it can be set at
 * any point before a click.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * <b>功能描述：</b>弹窗<br>
 */
@SuppressWarnings("all")
public class CustomDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "CustomDialog";
    private View dialogView;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ImageView titleBgView;
    private ImageView contentBgView;
    private Activity activity;
    private RelativeLayout contentContainer;
    /**
     * Kept from setup so onClick can read the button's action and link; stays null when the params
     * had no entry, and then a click only dismisses.
     */
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;
    private OpenLinkListener openLinkListener;

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity);
        this.activity = activity;
        setBackgroundAlpha(0.40f);
        setupViews(activity, params);

    }

    private void setupViews(final Activity activity, DialogParams params) {
        dialogView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_custom_dialog_layout"), null);
        setContentView(dialogView);
        // With this off, the back key and outside touches do not close the dialog; only the two
        // buttons do, through handleAction.
        setCancelable(false);
        titleView = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        contentView = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        confirmButton = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
        cancelButton = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));
        contentContainer = (RelativeLayout) dialogView.findViewById(ResourceUtils.getResourceId(activity, "rl_content_container"));
        titleBgView = (ImageView) dialogView.findViewById(ResourceUtils.getResourceId(activity, "iv_title_bg"));
        contentBgView = (ImageView) dialogView.findViewById(ResourceUtils.getResourceId(activity, "iv_content_bg"));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //监听内容文本是否超过两行
        contentView.setMovementMethod(new ScrollingMovementMethod());
        // The scrollbar stays visible, which shows that long text scrolls inside the capped height
        // set below.
        contentView.setScrollbarFadingEnabled(false);
        //设置高度，处理弹框过大的问题
        int max = 0;
        // The cap is half of DisPlayUtil's height in portrait or half of its width in landscape.
        // For example, a returned height of 2340 gives a maximum content height of 1170 px.
        if (DisPlayUtil.isScreenPortrait(activity)) {
            max = DisPlayUtil.getDeviceHeight(activity) / 2;
        } else {
            max = DisPlayUtil.getDeviceWidth(activity) / 2;
        }
        contentView.setMaxHeight(max);
        // The line count is known only after layout, so the check waits for the first pre-draw.
        // Text set later in setupViews is already in place by then. The listener removes itself so
        // it runs once. Returning true lets that frame draw.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                //设置居中
                if (contentView.getLineCount() < 2) {
                    contentView.setGravity(Gravity.CENTER);
                }
                return true;
            }
        });


        // Null params leave the layout defaults. Color.parseColor throws on a malformed string,
        // and the catch then skips every later part in the order title, content, confirm, cancel.
        // The dialog still opens, partly configured.
        if (params != null) {
            try {
                TitleParams titleParams = params.getTitleParams();
                ContentParams contentParams = params.getContentParams();
                // Stored in fields before applying, so clicks still find the actions even if a
                // later apply step throws.
                confirmBtnParams = params.getConfirmBtnParams();
                cancelBtnParams = params.getCancelBtnParams();
                if (titleParams != null)
                    applyTitle(titleParams);
                if (contentParams != null)
                    applyContent(contentParams);
                if (confirmBtnParams != null)
                    applyConfirmButton(confirmBtnParams);
                if (cancelBtnParams != null)
                    applyCancelButton(cancelBtnParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Text is set even when null. The background uses bgUrl first, loaded into the button's
     * background through ViewBackgroundTarget with the confirm color resource on error, then
     * bgColor, then the drawable; with none of them the layout background stays.
     */
    private void applyConfirmButton(BtnParams confirmParams) {
        confirmButton.setText(confirmParams.getText());
        if (!TextUtils.isEmpty(confirmParams.getTextColor()))
            confirmButton.setTextColor(Color.parseColor(confirmParams.getTextColor()));
        if (!TextUtils.isEmpty(confirmParams.getBgUrl())) {
            int color = ResourceUtils.getColor(activity, "r1_custom_dialog_confirm_color");
            Glide.with(activity).load(confirmParams.getBgUrl())
                    .apply(new RequestOptions().error(new ColorDrawable(color))).into(new ViewBackgroundTarget(confirmButton));
        } else if (!TextUtils.isEmpty(confirmParams.getBgColor()))
            confirmButton.setBackgroundColor(Color.parseColor(confirmParams.getBgColor()));
        else if (confirmParams.getBgDrawable() != null)
            confirmButton.setBackground(confirmParams.getBgDrawable());
    }

    /**
     * With a bgUrl, the root and title backgrounds are made transparent so the image loaded into
     * titleBgView shows through. A failed load shows the dialog color resource.
     */
    private void applyTitle(TitleParams titleParams) {
        titleView.setText(titleParams.getText());
        if (!TextUtils.isEmpty(titleParams.getTextColor()))
            titleView.setTextColor(Color.parseColor(titleParams.getTextColor()));

        if (!TextUtils.isEmpty(titleParams.getBgUrl())) {
            dialogView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setBackgroundColor(Color.TRANSPARENT);

            int color = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            Glide.with(activity).load(titleParams.getBgUrl())
                    .apply(new RequestOptions().error(new ColorDrawable(color))).into(titleBgView);

        } else if (!TextUtils.isEmpty(titleParams.getBgColor()))
            titleView.setBackgroundColor(Color.parseColor(titleParams.getBgColor()));
        else if (titleParams.getBgDrawable() != null)
            titleView.setBackground(titleParams.getBgDrawable());

    }

    /**
     * Unlike the other parts, the content always gets a background: white when no URL, color or
     * drawable is given.
     */
    private void applyContent(final ContentParams content) {
        contentView.setText(content.getText());
        if (!TextUtils.isEmpty(content.getTextColor()))
            contentView.setTextColor(Color.parseColor(content.getTextColor()));

        if (!TextUtils.isEmpty(content.getBgUrl())) {
            // Posting defers the sizing until after layout, when contentContainer has real
            // dimensions; read earlier, the width and height could still be 0. The image is then
            // center-cropped to fill the container, with white on failure.
            contentBgView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentBgView.getLayoutParams();
                    layoutParams.width = contentContainer.getWidth();
                    layoutParams.height = contentContainer.getHeight();
                    contentBgView.setLayoutParams(layoutParams);

                    RequestOptions options = new RequestOptions().error(new ColorDrawable(Color.WHITE)).centerCrop();
                    Glide.with(activity).load(content.getBgUrl()).apply(options).into(contentBgView);
                }
            });
        } else if (!TextUtils.isEmpty(content.getBgColor()))
            contentContainer.setBackgroundColor(Color.parseColor(content.getBgColor()));
        else if (content.getBgDrawable() != null)
            contentContainer.setBackground(content.getBgDrawable());
        else
            contentContainer.setBackgroundColor(Color.WHITE);

    }

    /**
     * The cancel button is set visible only here, so it becomes visible only when cancel params
     * exist. Its error fallback is the general dialog color, not the confirm color.
     */
    private void applyCancelButton(BtnParams cancelParams) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(cancelParams.getText());
        if (!TextUtils.isEmpty(cancelParams.getTextColor()))
            cancelButton.setTextColor(Color.parseColor(cancelParams.getTextColor()));
        if (!TextUtils.isEmpty(cancelParams.getBgUrl())) {
            int color = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            Glide.with(activity).load(cancelParams.getBgUrl())
                    .apply(new RequestOptions().error(new ColorDrawable(color))).into(new ViewBackgroundTarget(cancelButton));
        } else if (!TextUtils.isEmpty(cancelParams.getBgColor()))
            cancelButton.setBackgroundColor(Color.parseColor(cancelParams.getBgColor()));
        else if (cancelParams.getBgDrawable() != null)
            cancelButton.setBackground(cancelParams.getBgDrawable());
    }

    @Override
    public void onClick(View view) {
        // The click is reported to the monitor before the dialog is dismissed.
        RiverDataMonitor.getInstance().trackViewClick(CustomDialog.this, view);
        if (view.equals(confirmButton)) {
            handleAction(activity, confirmBtnParams);
        } else if (view.equals(cancelButton)) {
            handleAction(activity, cancelBtnParams);
        }
    }

    /**
     * The dialog is dismissed first for every click, so a null or unknown action just closes it.
     * "openWebview" and "openBrowser" differ only in the toBrowse flag or the WebViewUtil method
     * used. "close" does nothing more. "exit" ends the process on a background task. The link is
     * passed on as is, even when null.
     */
    private void handleAction(final Activity activity, BtnParams btnParams) {
        String action = btnParams == null ? null : btnParams.getAction();
        String link = btnParams == null ? null : btnParams.getLink();
        dismiss();
        if (action == null) return;
        switch (action) {
            case "openWebview":
                if (openLinkListener != null) {
                    openLinkListener.openLink(activity, link, false);
                } else {
                    WebViewUtil.openWebView(activity, link);
                }
                break;
            case "openBrowser":
                if (openLinkListener != null) {
                    openLinkListener.openLink(activity, link, true);
                } else {
                    WebViewUtil.openBrowser(activity, link);
                }
                break;
            case "close":
                break;
            case "exit":
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The exit call sits in finally, so the process exits after the
                            // one-second wait even if the sleep is interrupted.
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            System.exit(0);
                        }

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns this so it can chain with setTag and show, as CustomDialogManager does.
     */
    public CustomDialog setOpenLinkAction(OpenLinkListener openLinkListener) {
        this.openLinkListener = openLinkListener;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Used by handleAction, after dismissal, in place of WebViewUtil when set.
     */
    public interface OpenLinkListener {
        /**
         * @param link     跳转地址
         * @param toBrowse true -> 系统浏览器打开, false->webview页面打开
         */
        void openLink(Activity activity, String link, boolean toBrowse);
    }
}
