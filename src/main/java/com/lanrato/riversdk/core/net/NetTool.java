/*
 * Singleton front for DoRequestUtil form POSTs; both methods hand straight off and add no
 * behaviour of their own.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback2;

import java.util.Map;

import org.json.JSONObject;

/**
 * DoRequestUtil的表单POST入口(别名)
 */
public class NetTool {
    private static final NetTool instance = new NetTool();

    public static NetTool getInstance() {
        return instance;
    }

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private NetTool() {
    }

    /**
     * showProgress goes through to doPostRequestWithProgress, while send uses the plain
     * doPostRequest.
     */
    public void request(Activity activity, String url, Map<String, String> params, boolean showProgress,
            ResultCallback2<JSONObject> callback) {
        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, url, params, showProgress, callback);
    }

    public void send(Activity activity, String url, Map<String, String> params, ResultCallback2<JSONObject> callback) {
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, callback);
    }
}
