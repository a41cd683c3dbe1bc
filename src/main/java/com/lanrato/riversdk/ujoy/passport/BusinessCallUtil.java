/*
 * Sends two signed requests for the current session to the account server and turns the JSON
 * replies into ResultCallback3 outcomes. Both methods read the session token from UserInformation
 * and the game settings from SDKInformation. Each one fills a Bundle, wraps it with
 * RequestEntity.obtain and hands it to NetTool together with a ResultCallback2. That listener maps
 * transport errors to code 10001 and maps parsed replies to success or failure codes.
 * reportServerCode signs without the secret key and goes through send, while getUserBindStatus
 * adds SECRETKEY to its signature and goes through request. When the reply body is null, neither
 * outcome of the caller's callback fires.
 */
package com.lanrato.riversdk.ujoy.passport;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetTool;
import com.lanrato.riversdk.ujoy.purchase.UjoyUrlConfig;

import org.json.JSONObject;

public class BusinessCallUtil {

    public static final String TAG = "BusinessCallUtil";

    /**
     * 进入服后，向服务器上报GameServer 等信息
     *
     * @param serverCode ：游戏服务器唯一ID
     * @param roleId     ：游戏内角色唯一ID
     * @param roleName   ：游戏内角色名称
     * @param callback   ：回调，
     *                   1 成功，返回 data 对应的 JSONObject
     *                   0 失败，返回错误信息
     */
    public static void reportServerCode(final Activity activity, final String serverCode, final String roleId, final String roleName,
                                        final ResultCallback3<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        // The session token is sent as loginName and also starts the signature, so a session must
        // exist before this call or both fields carry whatever getSessionToken returns.
        String loginName = UserInformation.getInstance().getSessionToken();
        String timeStamp = CommonUtils.getTimeMillisString();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        // The signature is MD5 over loginName, gameCode and timeStamp joined with no separator, in
        // that order. For example, token "abc", code "g1" and time "123" hash the text "abcg1123".
        // The server must rebuild it from the same fields, so the order here and the timeStamp put
        // below must stay in step.
        String sign = Md5Util.md5(loginName + gameCode + timeStamp);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("gameServerId", serverCode);
        bundle.putString("loginName", loginName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        RequestEntity entity = RequestEntity.obtain(bundle);

        String url = "https://auth.acme-publisher.example/" + UjoyUrlConfig.ADD_SERVER_PATH;

        ResultCallback2<JSONObject> listener = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + errorMsg);
                // Transport or parse errors always reach the caller as onError with the fixed code
                // 10001, whatever the server returned.
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    int res = result.optInt("result");
                    String message = result.optString("msg");
                    // Only result 1 counts as success. Any other value goes to onFailure with code
                    // 0 and the server's msg, and that includes a missing field, which optInt
                    // reads as 0.
                    if (res == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        // On success the caller receives only the data object, which optJSONObject
                        // returns as null when it is absent.
                        JSONObject obj = result.optJSONObject("data");
                        callback.onSuccess(1, obj);
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + message);
                        callback.onFailure(0, message);
                    }
                }
            }
        };

        NetTool.getInstance().send(activity, url, entity, listener);
    }

    /**
     * 查询用户绑定状态
     *
     * @param callback 回调，
     *                 已绑定返回 90000 及 data 对应的 JSONObject
     *                 未绑定返回 90001，无 data 时返回 0 及错误信息
     */
    public static void getUserBindStatus(final Activity activity, final ResultCallback3<JSONObject> callback) {
        LogHelper.i(TAG, "getUserBindStatus");
        String timeStamp = CommonUtils.getTimeMillisString();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginName = UserInformation.getInstance().getSessionToken();
        // Unlike reportServerCode, this signature appends SECRETKEY after the timestamp, as
        // md5(loginName + gameCode + timeStamp + secretKey). The key itself is never put into the
        // bundle.
        String sign = Md5Util.md5(loginName + gameCode + timeStamp + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("loginName", loginName);

        RequestEntity entity = RequestEntity.obtain(bundle);


        ResultCallback2<JSONObject> listener = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getUserBindStatus error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "getUserBindStatus callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    result.optInt("result");
                    String message = result.optString("msg");
                    // The bind state is read from the data object, not from the top-level result
                    // field, so the result value has no effect on which callback fires.
                    JSONObject obj = result.optJSONObject("data");
                    if (obj != null) {
                        // IS_BINDING defaults to 1 when it is absent, so a data object without
                        // that field is reported as bound.
                        int bindStatus = obj.optInt("IS_BINDING", 1);
                        LogHelper.i(TAG, "upgradeAccount bindStatus:" + bindStatus);
                        // Only exactly 0 means unbound and yields 90001 with msg. Any other value,
                        // such as 1 or 2, yields 90000 with the whole data object.
                        if (bindStatus == 0) {
                            // 未绑定
                            callback.onFailure(90001, message);
                        } else {
                            callback.onSuccess(90000, obj);
                        }
                    } else {
                        // Without a data object the caller gets code 0 and msg, whatever the
                        // result field says.
                        callback.onFailure(0, message);
                    }
                }
            }
        };
        String url = "https://auth.acme-publisher.example/check_bind";
        NetTool.getInstance().request(activity, url, entity, true , listener);
    }
}
