/*
 * Login screen that fills its fields from saved credentials and enables the login button only when
 * both account and password are non-empty. Clicks are dispatched in onClick by comparing the
 * clicked view, and most of them go to an AuthPresenter: normal, Facebook and anonymous login,
 * registration, password recovery and closing. The view itself is the ResultCallback3 for login.
 * On success it shows a welcome toast, closes the activity and hands the result to the LOGIN
 * callback held by SDKCallbackInstance. On error it shows a toast and may show an error dialog. A
 * dropdown of saved accounts is built lazily and shares mAccountList with its adapter.
 */
package com.lanrato.riversdk.ujoy.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.authcallback.presenter.AuthPresenter;
import com.lanrato.riversdk.core.callback.FinishCallback;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackProxy;
import com.lanrato.riversdk.core.helper.SdkUtil;
import com.lanrato.riversdk.core.login.model.AccountCredential;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.MessageToast;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IDialog;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.ujoy.account.adapter.AccountListAdapter;
import com.lanrato.riversdk.ujoy.account.dao.AccountDao;
import com.lanrato.riversdk.ujoy.presenter.LoginPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pur.pur.pur.thc.pur.a;

@a
public class UjoyLoginView extends IView implements AdapterView.OnItemClickListener, ResultCallback3<Map<String,String>> {

    public static final String TAG = "UjoyLoginView";

    /**
     * Flipped on every showAccountList call; the other places that dismiss the popup do not change
     * it.
     */
    private boolean isShowAList = false;
    /**
     * Counts logo taps for the upload in onClick.
     */
    private int clickLogoTime = 0;

    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnOpenRegister;
    private ImageView ivClose;
    private ImageView ivQuestion;
    private ImageView ivAccountList;
    private ImageView ivFB;
    private ImageView ivDirect;
    private ImageView ivLogo;

    private AuthPresenter presenter;
    /**
     * Read from the "IS_CLOSE" key of the saved-instance bundle; when true, the close icon is
     * hidden.
     */
    private boolean mIsClose = false;

    private ArrayList<AccountCredential> mAccountList;
    private PopupWindow accountListPopup;
    private IDialog registerDialog;
    private AccountDao loginDao;

    public UjoyLoginView(Activity activity) {
        super(activity);
        init(null);
    }

    public UjoyLoginView(Activity activity, Bundle saveInstance) {
        super(activity, saveInstance);
        init(saveInstance);
    }

    private void init(Bundle saveInstance) {
        if (saveInstance != null) {
            if (saveInstance.containsKey("IS_CLOSE")) {
                mIsClose = saveInstance.getBoolean("IS_CLOSE");
            }
        }

        // loginDao is assigned before initView because initView reads the saved account and
        // password through it. initLocalData comes after initView because it hides ivAccountList,
        // which initView looks up.
        loginDao = AccountDao.getInstance();
        initView();
        initLocalData();
        // All login, registration and navigation actions from this view go through this presenter.
        presenter = new LoginPresenter();
    }


    private void initLocalData() {
        mAccountList = loginDao.getAccountList(mActivity);
        // A null list, or one with 0 or 1 entries, hides the dropdown icon; with 2 or more the
        // icon stays visible.
        if (mAccountList == null || mAccountList.size() < 2) {
            ivAccountList.setVisibility(GONE);
        }
    }

    private void initPopWindow() {
        // The popup is built on the first dropdown click, after layout, so the parent width of
        // etAccount is known. Its height is fixed at 300 pixels and it is focusable; the content
        // view given here is replaced by rootView below.
        accountListPopup = new PopupWindow(etAccount, ((View)etAccount.getParent()).getWidth(), 300, true);
        View rootView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "b1_sdk_pop_account_list"), null);
        ListView listView = rootView.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        // The adapter gets mAccountList itself, so its removals also shrink the list that
        // onItemClick reads.
        listView.setAdapter(new AccountListAdapter(mActivity, mAccountList, new AccountListAdapter.AccountActionListener() {

            @Override
            public void delete(int position) {
                //删除指定位置的帐号
                if (loginDao != null) {
                    // This runs before the adapter removes the entry, so get(position) still
                    // returns the account being deleted, and its user name is removed from
                    // storage.
                    loginDao.deleteAccount(mActivity, mAccountList.get(position).getUserName());
                }
            }

            @Override
            public void empty() {
                // With no accounts left, both the fields and the saved credentials are cleared, so
                // the next build of this view prefills nothing.
                etAccount.setText("");
                etPassword.setText("");
                //保存数据
                if (loginDao != null) {
                    loginDao.setSavedAccount(mActivity.getApplicationContext(), "");
                    loginDao.setSavedPassword(mActivity.getApplicationContext(), "");
                }
                accountListPopup.dismiss();
            }

        }));

        listView.setOnItemClickListener(this);
        accountListPopup.setContentView(rootView);
        accountListPopup.setTouchable(true);
        accountListPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initView() {

        View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "b1_sdk_activity_login"), this);

        etAccount = findViewById(ResourceUtils.getResourceId(mActivity, "etAccount"));
        etPassword = findViewById(ResourceUtils.getResourceId(mActivity, "etPassword"));
        // The password input type is set in code to mask the text. Resetting the typeface
        // afterwards keeps the default font instead of the monospace one the password variation
        // applies.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTypeface(Typeface.DEFAULT);
        btnLogin = findViewById(ResourceUtils.getResourceId(mActivity, "btnLogin"));
        btnOpenRegister = findViewById(ResourceUtils.getResourceId(mActivity, "btnOpenRegister"));
        ivClose = findViewById(ResourceUtils.getResourceId(mActivity, "ivClose"));
        ivAccountList = findViewById(ResourceUtils.getResourceId(mActivity, "ivAccountList"));
        ivQuestion = findViewById(ResourceUtils.getResourceId(mActivity, "ivQuestion"));
        ivFB = findViewById(ResourceUtils.getResourceId(mActivity, "ivFB"));
        ivDirect = findViewById(ResourceUtils.getResourceId(mActivity, "ivDirect"));
        ivLogo = findViewById(ResourceUtils.getResourceId(mActivity, "iv_sdk_logo"));

        // Listeners are attached before the fields are prefilled below, so the setText calls also
        // run afterTextChanged.
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        btnLogin.setOnClickListener(this);
        btnOpenRegister.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivQuestion.setOnClickListener(this);
        ivFB.setOnClickListener(this);
        ivDirect.setOnClickListener(this);
        ivLogo.setOnClickListener(this);


        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (mIsClose) {
            ivClose.setVisibility(INVISIBLE);
        }

        String uName = loginDao.getSavedAccount(this.mActivity.getApplicationContext());
        String uPwd = loginDao.getSavedPassword(this.mActivity.getApplicationContext());

        // The fields are prefilled only when both saved values are non-empty; if one is missing,
        // both fields stay blank.
        if (StringUtils.isNotEmpty(uName) && StringUtils.isNotEmpty(uPwd)) {
            etAccount.setText(uName);
            etPassword.setText(uPwd);
        }
        // Called explicitly because no text change fires when nothing is prefilled. With a saved
        // name but an empty password, for example, the button starts disabled.
        updateLoginBtnState(uName, uPwd);
    }

    private void showAccountList() {
        if (accountListPopup == null) {
            initPopWindow();
        }

        if (!isShowAList) {
            // The popup drops down below the ivAccount view, shifted 30 pixels down; the next call
            // to this method dismisses it instead.
            accountListPopup.showAsDropDown(findViewById(ResourceUtils.getResourceId(mActivity, "ivAccount")), 0, 30);
        } else {
            accountListPopup.dismiss();
        }
        isShowAList = ! isShowAList;
    }

    private void showRegisterDialog() {
        registerDialog = new UjoyRegisterDialog(mActivity, presenter, new FinishCallback() {
            @Override
            public void onFinished(int flag, Bundle data) {
                // Flag 1 is what the register dialog sends after a successful registration, and it
                // closes the login activity.
                if (flag == 1) {
                    presenter.closeActivity(mActivity);
                }
            }
        });
        registerDialog.show();
    }

    private void showWelcomeToast(Activity a) {
        MessageToast toast = new MessageToast(a, "b1_sdk_dialog_welcome", "tvAccount");
        String sessionToken = UserInformation.getInstance().getSessionToken();
        // Each "MVFN" in the session token is shown as "GUEST". The token must be non-null here,
        // because replace is called on it.
        sessionToken = sessionToken.replace("MVFN", "GUEST");
        toast.showMessage(sessionToken);
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Both values are trimmed, so a field holding only spaces counts as empty for the button
        // state.
        String account = etAccount.getText().toString().trim();
        String passwd = etPassword.getText().toString().trim();
        updateLoginBtnState(account, passwd);
    }


    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The presenter forwards the result to UjoyLoginManager.
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(btnLogin)) {
            LogHelper.i(TAG, "NORMAL LOGIN");
            String account = etAccount.getText().toString().trim();
            String pwd = etPassword.getText().toString().trim();
            // Normal login sends the trimmed account and password; the Facebook and anonymous
            // branches pass null for both. In every case this view receives the result.
            presenter.loginWithType(mActivity, UserType.NORMAL_TYPE, account, pwd, this);
        } else if(v.equals(btnOpenRegister)) {
            LogHelper.i(TAG, "REGISTER");
            showRegisterDialog();
        } else if(v.equals(ivFB)) {
            LogHelper.i(TAG, "FACEBOOK LOGIN");
            presenter.loginWithType(mActivity, UserType.FACEBOOK_TYPE, null, null, this);
        } else if(v.equals(ivDirect)) {
            LogHelper.i(TAG, "ANYNOMOUS LOGIN");
            presenter.loginWithType(mActivity, UserType.ANYNOMOUS_TYPE, null, null, this);
        } else if(v.equals(ivClose)) {
            LogHelper.i(TAG, "close activity[" + mActivity + "]");
            presenter.closeActivity(mActivity);
        } else if(v.equals(ivAccountList)) {
            showAccountList();
        } else if(v.equals(ivQuestion)) {
            LogHelper.i(TAG, "FORGET PASSWORD");
            presenter.showFindPassword(mActivity);
        } else if(v.equals(ivLogo)) {
            LogHelper.i(TAG, "LOGO");
            // every sixth tap on the logo triggers the upload and restarts the count
            clickLogoTime ++;
            if (clickLogoTime == 6) {
                SdkUtil.uploadAdParams(mActivity, "4");
                clickLogoTime = 0;
            }
        }
    }


    // the login button is enabled only when both account and password are filled
    private void updateLoginBtnState(String account, String pwd) {
        if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(pwd)) {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1.0f);
        } else {
            btnLogin.setEnabled(false);
            // The disabled button is dimmed to 30% opacity.
            btnLogin.setAlpha(0.3f);
        }
    }

    /**
     * Nothing happens when resultStr is empty. Otherwise a toast is shown, and if the registered
     * LOGIN callback is an SDKCallbackProxy, it gets the activity and shows an error dialog with
     * the code and the message under "msg". getCallback is used here, unlike the
     * unregisterCallback call in onSuccess.
     */
    private void errorCallback(int returnCode, String resultStr) {
        if (StringUtils.isNotEmpty(resultStr)) {
            ToastUtil.toastByData(mActivity, resultStr);
            SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            if (callback != null && callback instanceof SDKCallbackProxy) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", resultStr);

                ((SDKCallbackProxy)callback).setActivity(mActivity);
                ((SDKCallbackProxy)callback).showErrorDialog(mActivity, returnCode, data);
            }
        }
    }

    @Override
    public void onSuccess(int returnCode, Map<String, String> data) {
        // The toast is created from mActivity before closeActivity finishes it. The LOGIN callback
        // is then taken through unregisterCallback and given the return code and data.
        showWelcomeToast(mActivity);
        presenter.closeActivity(mActivity);
        SDKCallback2 callback = SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (callback != null) {
            callback.onResult(returnCode, data);
        }
    }

    @Override
    public void onError(int returnCode, String resultStr) {
        errorCallback(returnCode, resultStr);
    }

    @Override
    public void onFailure(int returnCode, String resultStr) {
        // Error and failure are handled the same way.
        errorCallback(returnCode, resultStr);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing an account closes the popup and fills the password field with the stored token
        // of that entry, not a typed password.
        accountListPopup.dismiss();
        AccountCredential data = mAccountList.get(position);
        etAccount.setText(data.getUserName());
        etPassword.setText(data.getToken());
    }

}
