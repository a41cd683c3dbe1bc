/*
 * Modal error tip dialog with a title, a message, a button area and a close icon, inflated from a
 * layout looked up by name. The dim level, the optional button background and the settings and
 * arrow icons are set once in initView, during construction. The GOOGLE_LACK_PERM type shows the
 * icons, and on devices made by Xiaomi its button opens the app settings page for the Play Store
 * package. Every other click path only dismisses the dialog. showDialog builds and shows the
 * dialog from a DialogConfig only when the activity is valid.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener{

    protected TextView contentView;
    protected TextView titleView;
    protected TextView buttonView;
    protected ImageView closeButton;

    protected ImageView settingIcon;
    protected LinearLayout buttonContainer;
    protected ImageView arrowIcon;

    /**
     * Read by initView and onClick. Only the second constructor changes it, before initView runs.
     */
    protected Type type = Type.GENGERAL;

    /**
     * 0 means the layout's own button background is kept.
     */
    protected int backgroundColor;

    //GOOGLE_LACK_PERM shows the settings icon; on Xiaomi its button opens the Google Play settings
    public enum Type {
        GENGERAL, GOOGLE_LACK_PERM
    }

    protected Context context;

    public PurchaseErrorTipDialog(Context context, int backgroundColor){
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        // Touching outside does not close the dialog; the close icon or the button container must
        // be used.
        setCanceledOnTouchOutside(false);
        initView();
    }

    public PurchaseErrorTipDialog(Context context, int backgroundColor,Type type){
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.type = type;
        setCanceledOnTouchOutside(false);
        initView();
    }

    public static void showDialog(Activity context,  DialogConfig config) {
        if(CommonUtils.isValidActivity(context)){
            new PurchaseErrorTipDialog(context, config.backgroundColor, config.type)
                    .setButtonText(config.buttonText)
                    .setTitle(config.title)
                    .setText(config.text)
                    .show();
        }
    }

    /**
     * Needs the dialog window, which is why the constructors call it only after context, color and
     * type are set. Views are found by resource name through ResourceUtils, so the layout must
     * contain each named id.
     */
    protected void initView(){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Half-strength dimming of the screen behind the dialog.
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View parentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"r1_sdk_purchase_error_tip_dialog"),null);
        setContentView(parentView);
        contentView = (TextView)parentView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        titleView = (TextView)parentView.findViewById(ResourceUtils.getResourceId(context,"tv_title"));
        buttonView = (TextView)parentView.findViewById(ResourceUtils.getResourceId(context,"tv_btn"));
        closeButton = (ImageView)parentView.findViewById(ResourceUtils.getResourceId(context,"iv_close_btn"));

        settingIcon = (ImageView) parentView.findViewById(ResourceUtils.getResourceId(context, "iv_setting"));
        buttonContainer = (LinearLayout) parentView.findViewById(ResourceUtils.getResourceId(context, "ll_btn_container"));
        arrowIcon = (ImageView) parentView.findViewById(ResourceUtils.getResourceId(context, "iv_arrow"));

        // Only the close icon and the button container get click listeners; the button text sits
        // inside the container.
        closeButton.setOnClickListener(this);
        buttonContainer.setOnClickListener(this);

        if (backgroundColor != 0) {
            buttonContainer.setBackgroundColor(backgroundColor);
        }
        if (type == Type.GOOGLE_LACK_PERM) {
            settingIcon.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            settingIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // The click is reported to RiverDataMonitor before it is handled.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if(v.equals(closeButton)){
            dismiss();
        } else if (v.equals(buttonContainer)) {
            if (type == Type.GOOGLE_LACK_PERM) {
                // Exact, case-sensitive match on the device manufacturer; any other maker just
                // dismisses.
                if ("Xiaomi".equals(Build.MANUFACTURER)) {
                    AppUtils.openAppSettings(context, "com.android.vending");
                    dismiss();
                } else {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }
    }

    /**
     * Empty or null text is ignored, leaving the layout's default; the setters return this so they
     * can be chained, as showDialog does.
     */
    public PurchaseErrorTipDialog setButtonText(String text){
        if(!TextUtils.isEmpty(text)){
            buttonView.setText(text);
        }
        return this;
    }

    public PurchaseErrorTipDialog setText(String text){
        if(!TextUtils.isEmpty(text)){
            contentView.setText(text);
        }

        return this;
    }

    public PurchaseErrorTipDialog setTitle(String title){
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        return this;
    }

   /**
    * Plain holder for showDialog. A backgroundColor of 0 keeps the layout color, and type defaults
    * to GENGERAL.
    */
   public static class DialogConfig {
        public int backgroundColor;
        public String title;
        public String text;
        public String buttonText;
        public Type type = Type.GENGERAL;
   }

}
