/*
 * Checks whether a newer game build exists and prompts the user to open its URL. checkUpdate posts
 * a signed request through requestVersionStatus. A reply with result 1 hands its data object to
 * handleUpdateResponse, which decodes the flag, server version and URL and compares them against
 * the installed versionCode. When the build is newer, showUpdateDialogWhenReady waits on a
 * background thread for a usable current activity, then posts an UpdateDialogTask to the UI
 * thread, whose button leads back to openUrl.
 */
package com.lanrato.riversdk.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.encrypt.HexUtils;
import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import monitor.aspect.hook.annotation.point.ActivityAnnotation;
import monitor.aspect.hook.annotation.point.TrackNetError;

import org.json.JSONObject;

/**
 * Only for game upgrade, not sdk version upgrade.
 */
public class UpdatePlugin {
    public static final String UPDATE_TAG = "UpdatePlugin";

    @ActivityAnnotation
    public static void checkUpdate(final Context applicationContext,
                                   final String url,
                                   final String title,
                                   final String message, final String confirmText) {

        LogHelper.d(UPDATE_TAG, "update applicationContext=" + applicationContext
                + " url=" + url + " title=" + title + " message=" + message + " confirmText=" + confirmText);
        // An empty URL ends here, so no request is sent and no callback runs.
        if (StringUtils.isEmpty(url)) {
            LogHelper.e(UPDATE_TAG, "update url is empty!");
            return;
        }

        // Only onSuccess can lead to a dialog; failures and errors are only logged.
        requestVersionStatus(applicationContext, url, new ResultCallback3<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject) {
                handleUpdateResponse(applicationContext, jsonObject, title, message, confirmText);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(UPDATE_TAG, "update onFailure statusCode = " + code + " errorMsg = " + msg);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(UPDATE_TAG, "update onError code=" + code + " error=" + error);

            }
        });
    }


    /**
     * Nothing happens for a null reply or when a decoded field fails to parse, because
     * NumberFormatException and Base64DecoderException are caught and printed.
     */
    private static void handleUpdateResponse(
            Context applicationContext,
            JSONObject t, String title, String message, String confirmText) {

        if (t != null) {
            try {
                // token_u must decode to exactly 1 for an update; any other integer skips the
                // dialog.
                int needUpdate = Integer.parseInt(HexUtils.decodeString(t.optString("token_u")));//是否升级
                if (needUpdate == 1) {//需要升级
                    String serverVersion = HexUtils.decodeString(t.optString("token_v")); //最新版本
                    String url = HexUtils.decodeString(t.optString("token_d"));

                    int currVersionCode = Integer.parseInt(ActivityChecker.getVersionCode(applicationContext));//获取游戏当前版本
                    int updateVersionCode = Integer.parseInt(serverVersion);//获取服务器返回版本

                    LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus url=" + url);
                    LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus currVersionCode=" + currVersionCode);
                    LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus serverVersion=" + serverVersion);
                    LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus updateVersionCode=" + updateVersionCode);
                    LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus needUpdate=" + needUpdate);
                    // Example: installed versionCode 12 with server version 13 shows the dialog,
                    // while a server version of 12 or lower, or an empty URL, shows nothing.
                    if (updateVersionCode > currVersionCode && StringUtils.isNotEmpty(url)) {
                        showUpdateDialogWhenReady(title, message, confirmText, url);
                    }
                }
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Translates the response envelope. Result 1 calls onSuccess(1, data), any other result calls
     * onFailure(0, msg), a transport error calls onError(10001, error), and a null response calls
     * nothing.
     */
    private static void requestVersionStatus(Context applicationContext, String url, final ResultCallback3<JSONObject> callback) {
        LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus");

        String packageName = applicationContext.getPackageName();
        String packageVersion = SDKInformation.getInstance().getPackageVersion();
        String timeStamp = CommonUtils.getTimeMillisString();
        String deviceModel = SDKInformation.getInstance().getDevicePlatform();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        // The digest covers package name, device platform, game id, timestamp, package version and
        // secret key, joined in this order with no separators. Reordering them changes the sign.
        StringBuilder sb = new StringBuilder()
                .append(packageName)
                .append(deviceModel)
                .append(gameId)
                .append(timeStamp)
                .append(packageVersion)
                .append(secretKey);

        String sign = Md5Util.md5(sb.toString());//Md5(packagename + model + gameid + timestamps + carrierName + secretKey)

        // The secret key and device platform are only folded into sign and are not sent as
        // parameters.
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("gameId", gameId);
        params.putString("packageName", packageName);
        params.putString("packageVersion", packageVersion);
        params.putString("sign", sign);

        final RequestEntity requestEntity = RequestEntity.obtain(params);
        ResultCallback2<JSONObject> callback2 = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject result) {
                LogHelper.i(UPDATE_TAG, "getGameVersionUpdateStatus callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    int code = result.optInt("result");
                    String msg = result.optString("msg");
                    if (code == 1) {
                        // data may be absent; then onSuccess receives null and
                        // handleUpdateResponse does nothing.
                        JSONObject jsonObject = result.optJSONObject("data");
                        callback.onSuccess(1, jsonObject);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @TrackNetError(eventName = "custom_net_error", key = "check_version")
            @Override
            public void callbackError(final String error) {
                RiverDataMonitor.getInstance().trackNetErrorEvent("custom_net_error", "check_version", "", error);
                LogHelper.e(UPDATE_TAG, "getGameVersionUpdateStatus callbackError:" + error);
                callback.onError(10001, error);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(applicationContext, url, requestEntity, callback2);
    }

    private static void showUpdateDialog(Activity activity, String title, String message, String confirmText, String url) {
        // Dialogs must be created on the UI thread, so the task is posted there instead of running
        // on the calling background thread.
        TaskExecutor.getInstance().runOnUiThread(new UpdateDialogTask(activity, title, message, confirmText, url));
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it, such as a browser.
     */
    static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Runs on a TaskExecutor thread because it sleeps while waiting for an activity.
     */
    private static void showUpdateDialogWhenReady(final String title,
                                                  final String message, final String confirmText, final String url) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                int count = 3;
                // 最多等待三次，直到当前 Activity 可用
                while (!CommonUtils.isValidActivity(activity) && (count > 0)) {
                    try {
                        try {
                            Thread.sleep(500);
                            activity = RiverSDKApplicationProxy.getCurrentActivity();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        count--;
                    }
                }
                showUpdateDialog(activity, title, message, confirmText, url);
            }
        };

        TaskExecutor.getInstance().execute(run);
    }
}
