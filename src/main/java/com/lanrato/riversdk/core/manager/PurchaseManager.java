/*
 * Sends one POST built from a Bundle: its "url" entry is the target, and every other entry becomes
 * a form parameter. The result is only logged, so the caller learns nothing about success or
 * failure.
 */
package com.lanrato.riversdk.core.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化时的安装/广告信息上报：把签好名的参数 POST 到 bundle 中的 url
 */
public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    private static final PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    public void init(Activity activity, DataMap configMap, Bundle bundle) {
        // With a null activity or bundle, init does nothing and sends no request.
        if (activity == null || bundle == null) {
            return;
        }
        String url = bundle.getString("url");
        Map<String, String> params = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!"url".equals(key)) {
                // String.valueOf turns any value type into text, so an int 3 is sent as "3" and a
                // null value as "null".
                params.put(key, String.valueOf(bundle.get(key)));
            }
        }
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, new ResultCallback2<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "installInfo result=" + result);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "installInfo error=" + error);
            }
        });
    }
}
