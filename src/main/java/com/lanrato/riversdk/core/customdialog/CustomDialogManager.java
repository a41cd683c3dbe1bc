/*
 * Fetches a popup configuration from the server for the current game and user. It presents the
 * config as a CustomDialog after a delay, or passes a URL to the registered WebviewLauncher. The
 * success callback parses the response's data field into CustomConfig and takes the dialog path
 * whenever dialogParams is present, else the webview path. After a dialog is shown a second
 * request reports it. A separate integer rule is stored in SharedPreferences and read by the rule
 * checks. The launcher lives on the singleton and must be set before a config needing it arrives.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.customdialog.model.CustomConfig;
import com.lanrato.riversdk.core.customdialog.model.WebviewParams;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * <b>功能描述：</b>自定义弹窗管理类<br>
 */
public class CustomDialogManager {
    public static final String TAG = "CustomDialogManager";
    private static final String SP_STORAGE_NAME = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";

    /**
     * Null until setWebviewLauncher is called. The webview path skips its work while it is null,
     * but dialog link clicks call it directly.
     */
    private WebviewLauncher webviewLauncher;

    public static final String PROMPT_USER_DIALOG_TAG = "prompt_user_dialog"; // 提示用户弹框
    public static final int RULE_ONE = 1;
    public static final int RULE_TWO = 2;

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static CustomDialogManager INSTANCE = new CustomDialogManager();
    }

    public static CustomDialogManager getInstance() {
        return CustomDialogManager.SingletonHolder.INSTANCE;
    }

    public WebviewLauncher getWebviewLauncher() {
        return webviewLauncher;
    }

    /**
     * 设置打开webview的实现
     */
    public void setWebviewLauncher(WebviewLauncher webviewLauncher) {
        this.webviewLauncher = webviewLauncher;
    }

    /**
     * 加载弹窗配置信息
     */
    public void loadDialogConfig(Activity activity) {
        requestDialogConfig(activity);
    }

    /**
     * 请求弹窗配置数据
     */
    private void requestDialogConfig(final Activity activity) {
        // The request gets the application context, while the callback keeps the activity for
        // showing the dialog or opening the webview.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "getDialogConfig");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getSessionToken();
        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("loginAccount", loginAccount);

        // These UserInformation getters fill the role and server keys exactly as paired here.
        // reportShowDialog repeats the same pairing, so change both together.
        String roleId = UserInformation.getInstance().getRealName();
        String serverId = UserInformation.getInstance().getOpenId();
        String roleLevel = UserInformation.getInstance().getEmail();
        String roleName = UserInformation.getInstance().getPhone();
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        String requestUrl = ApiPaths.pathPrefix + "sdkDialog/getInfo";

        ResultCallback2<JSONObject> resultCallback = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String s) {
                LogHelper.e(TAG, "getDialogConfig error :" + s);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "getDialogConfig callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                // Only result 1 goes on. optInt returns 0 when the key is missing, so such
                // responses are only logged. A missing data field becomes "", which Gson parses to
                // null, ending at the config null check.
                if (jsonObject != null && jsonObject.optInt("result") == 1) {
                    String data = jsonObject.optString("data");
                    handleDialogConfig(activity, data);
                }
            }
        };
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, requestUrl, requestEntity, false, resultCallback);
    }

    /**
     * 处理配置
     */
    private void handleDialogConfig(final Activity activity, String data) {
        try {
            Gson gson = GsonUtils.getGson();
            // Only JsonSyntaxException is caught below; other exceptions from this method reach
            // the network callback.
            final CustomConfig config = gson.fromJson(data, CustomConfig.class);
            if (config == null) return;

            if (config.getDialogParams() != null) {
                // The dialog is built inside the task, so nothing is inflated until getShowDelay
                // has passed. After show, reportShowDialog posts once for that display.
                TaskExecutor.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        //显示弹框
                        new CustomDialog(activity, config.getDialogParams()).setOpenLinkAction(new CustomDialog.OpenLinkListener() {
                            @Override
                            public void openLink(Activity activity, String link, boolean toBrowse) {
                                if (toBrowse) {
                                    // Both branches pass true for needLogin and appendParams; only
                                    // the browser case uses the four-argument overload, while the
                                    // webview case passes a null bundle.
                                    webviewLauncher.openWebview(activity, link, true, true);
                                } else {
                                    webviewLauncher.openWebview(activity, link, true, true, null);
                                }
                            }
                        }).setTag(PROMPT_USER_DIALOG_TAG).show();
                        //上报展示成功
                        reportShowDialog(activity);
                    }
                }, config.getShowDelay());
            } else {
                WebviewParams webviewParams = config.getWebviewParams();
                if (webviewParams != null && webviewLauncher != null) {
                    WebviewOptions options = new WebviewOptions();
                    // Each flag is true only for the exact string "1"; "0", null or any other
                    // value gives false.
                    options.setTransparent("1".equals(webviewParams.getTransparent()));
                    options.setBackToFinish("1".equals(webviewParams.getBackToFinish()));
                    options.setHideToolbar("1".equals(webviewParams.getHideToolbar()));
                    boolean needLogin = "1".equals(webviewParams.getNeedLogin());
                    boolean appendParams = "1".equals(webviewParams.getAppendParams());
                    Bundle bundle = new Bundle();
                    // The options go to the launcher inside the bundle under the "WEBVIEW_OPTIONS"
                    // key.
                    bundle.putParcelable("WEBVIEW_OPTIONS", options);
                    webviewLauncher.openWebview(activity, webviewParams.getUrl(), needLogin, appendParams, bundle);
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报弹框展示成功
     */
    public static void reportShowDialog(Activity activity) {
        // Sends the same parameter set as requestDialogConfig to the showCallback path. Success
        // and error are only logged, and nothing is retried.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "reportShowDialog");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getSessionToken();
        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("loginAccount", loginAccount);
        String roleId = UserInformation.getInstance().getRealName();
        String serverId = UserInformation.getInstance().getOpenId();
        String roleLevel = UserInformation.getInstance().getEmail();
        String roleName = UserInformation.getInstance().getPhone();
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);
        RequestEntity requestEntity = RequestEntity.obtain(params);
        String requestUrl = ApiPaths.pathPrefix + "sdkDialog/showCallback";

        ResultCallback2<JSONObject> resultCallback = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String s) {
                LogHelper.e(TAG, "reportShowDialog error :" + s);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "reportShowDialog callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null && jsonObject.optInt("result") == 1) {

                }
            }
        };
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, requestUrl, requestEntity, false, resultCallback);
    }

    /**
     * The stored rule defaults to 0, so both rule checks return false until setDialogRule stores 1
     * or 2.
     */
    public static boolean isCustomRuleOne(Context context) {
        return RULE_ONE == getDialogRule(context);
    }

    public static boolean isCustomRuleTwo(Context context) {
        return RULE_TWO == getDialogRule(context);
    }

    public static void setDialogRule(Context context, int rule) {
        // Any int is stored; only RULE_ONE and RULE_TWO match a check, so a stored 3 makes both
        // checks false.
        SharedPrefUtils.putInt(context, SP_STORAGE_NAME, "PREF_CUSTOM_DIALOG_RULE", rule);
    }

    public static int getDialogRule(Context context) {
        return SharedPrefUtils.getInt3(context, SP_STORAGE_NAME, "PREF_CUSTOM_DIALOG_RULE", 0);
    }
}
