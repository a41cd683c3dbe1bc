/*
 * Registration dialog with account, password and confirm fields, a terms-agreement toggle and
 * links to the service and privacy pages. The register button is enabled only while all three
 * trimmed fields are non-empty. Submitting checks the agreement, then that the fields are
 * non-empty, then that the two passwords match, and finally calls the presenter's register method.
 * The dialog hides itself as soon as the request is sent. On success it sends flag 1 to its
 * FinishCallback and passes the result to the LOGIN callback. On error or failure it shows a
 * SnackBar, and the dialog shows itself again when the SnackBar hides.
 */
package com.lanrato.riversdk.ujoy.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.authcallback.presenter.AuthPresenter;
import com.lanrato.riversdk.core.callback.FinishCallback;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IDialog;
import com.lanrato.riversdk.core.view.SnackBar;

import java.util.Map;

public class UjoyRegisterDialog extends IDialog {

    /**
     * Starts true to match the selected agree icon set in bindViews; onClick keeps the two in
     * step.
     */
    private boolean agreed = true;

    private EditText accountField;
    private EditText passwordField;
    private EditText confirmField;
    private ImageView agreeIcon;
    private TextView privacyView;
    private TextView serviceView;

    private Button registerButton;

    /**
     * Receives flag 1 with null data after a successful registration.
     */
    private FinishCallback registerCallback;


    public UjoyRegisterDialog(Context context, AuthPresenter p, FinishCallback callback) {
        super(context, p);
        registerCallback = callback;
    }


    @Override
    public void afterTextChanged(Editable s) {
        String a = accountField.getText().toString().trim();
        String pw1 = passwordField.getText().toString().trim();
        String pw2 = confirmField.getText().toString().trim();

        if (StringUtils.isNotEmpty(a)
                && StringUtils.isNotEmpty(pw1)
                && StringUtils.isNotEmpty(pw2)) {
            registerButton.setEnabled(true);
            // Orange text marks the enabled button and gray the disabled one; bindViews sets the
            // gray starting state because no text change has happened yet.
            registerButton.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "b1_orange")));
        } else {
            registerButton.setEnabled(false);
            registerButton.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "b1_gray")));
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden and focus cleared only if one of the three fields has focus,
        // before the dialog itself closes.
        if (accountField.hasFocus()
                || passwordField.hasFocus()
                || confirmField.hasFocus()) {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(accountField.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(confirmField.getWindowToken(), 0);

            accountField.clearFocus();
            passwordField.clearFocus();
            confirmField.clearFocus();
        }
        super.dismiss();

    }

    @Override
    public void initView() {

        View rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "b1_sdk_dialog_register"), null);

        // Views are bound to the inflated layout before it becomes the dialog's content, and a
        // window animation style is then applied.
        bindViews(rootView);

        setContentView(rootView);

        Window window = getWindow();
        window.setWindowAnimations(ResourceUtils.getStyleId(mContext, "b1_register_dialog_anim"));

    }




    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(agreeIcon)) {
            // Each tap toggles agreement and the icon's selected state together.
            agreed = !agreed;
            agreeIcon.setSelected(agreed);
        } else if(v.equals(serviceView)) {
            // mContext is cast to Activity here, so the dialog must be created with an Activity
            // context, as the login view does.
            mPresenter.showService((Activity)mContext);
        } else if(v.equals(privacyView)) {
            mPresenter.showPrivacy((Activity)mContext);
        } else if(v.equals(registerButton)) {
            submitRegister((Activity)mContext);
        }
    }

    private void bindViews(View convertView) {
        accountField = convertView.findViewById(ResourceUtils.getResourceId(mContext, "etRegisterAccount"));
        passwordField = convertView.findViewById(ResourceUtils.getResourceId(mContext, "etRegisterPassword"));
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTypeface(Typeface.DEFAULT);
        confirmField = convertView.findViewById(ResourceUtils.getResourceId(mContext, "etConfirmPassword"));
        confirmField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmField.setTypeface(Typeface.DEFAULT);
        agreeIcon = convertView.findViewById(ResourceUtils.getResourceId(mContext, "ivAgree"));
        serviceView = convertView.findViewById(ResourceUtils.getResourceId(mContext, "tvService"));
        privacyView = convertView.findViewById(ResourceUtils.getResourceId(mContext, "tvPrivacy"));
        registerButton = convertView.findViewById(ResourceUtils.getResourceId(mContext, "btnRegister"));

        agreeIcon.setSelected(true);
        registerButton.setEnabled(false);
        registerButton.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "b1_gray")));

        accountField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        confirmField.addTextChangedListener(this);
        agreeIcon.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    private void submitRegister(final Activity a) {
        // Agreement is checked first, so without it no field is validated and only the agreement
        // toast is shown.
        if (!agreed) {//User doesn't agree Terms and Conditions
            ToastUtil.toastByResName(a, "b1_dialog_agreement_text");
            return;
        }
        String account = accountField.getText().toString().trim();
        String pwd1 = passwordField.getText().toString().trim();
        String pwd2 = confirmField.getText().toString().trim();

        // Empty fields return without a message; the button is normally disabled in these cases
        // anyway.
        if (!StringUtils.isNotEmpty(account)) {
            return;
        }
        if (! StringUtils.isNotEmpty(pwd1) || !StringUtils.isNotEmpty(pwd2)) {
            return;
        }
        // On a mismatch, focus moves to the confirm field and an error toast is shown; nothing is
        // sent.
        if (!StringUtils.isEqual(pwd1, pwd2)) {
            confirmField.requestFocus();
            ToastUtil.toastByResName(a, "b1_error_cpasswd");
            return;
        }

        // Only pwd1 is sent, since it equals pwd2 at this point.
        mPresenter.register(a, account, pwd1, new ResultCallback3<Map<String, String>>() {
            @Override
            public void onSuccess(int returnCode, Map<String, String> data) {
                // Success closes the dialog and reports flag 1. The LOGIN callback is taken
                // through unregisterCallback and given the result.
                dismiss();
                registerCallback.onFinished(1, null);
                SDKCallback2 callback = SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (callback != null) {
                    callback.onResult(returnCode, data);
                }
            }


            @Override
            public void onError(int returnCode, String resultStr) {
                // Showing the SnackBar reopens this dialog when it hides, so the user can try
                // again.
                showSnackBar(a, resultStr);
            }

            @Override
            public void onFailure(int returnCode, String resultStr) {
                showSnackBar(a, resultStr);
            }
        });

        // The dialog is dismissed right after the request is sent and stays hidden while the
        // request is pending.
        this.dismiss();

    }

    public void showSnackBar(Activity a, String resultStr) {
        SnackBar snackBar = new SnackBar(a, resultStr);
        snackBar.setOnhideListener(new SnackBar.OnHideListener() {
            @Override
            public void onHide() {
                UjoyRegisterDialog.this.show();
            }
        });
        snackBar.show();
    }
}
