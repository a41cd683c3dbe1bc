/*
 * Base for services that handle a JSON server response; parseData returns its data object, or a
 * named child of it, only when result is 1. By default services have priority 0 and do not ask to
 * run on the main thread.
 */
package com.lanrato.riversdk.core.service;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class BaseJsonService<T> implements Service<T> {
    public BaseJsonService(){}

    /**
     *
     * @param descField 取数据的深度
     * @param result   请求的返回内容
     */
    protected JSONObject parseData(String descField,JSONObject result) {
        if (result == null) return null;
        try {
            int resultCode = result.optInt("result");
            String msg = result.optString("msg");
            int code = result.optInt("code");
            // e.g. {result:1, data:{role:{...}}} with descField "role" returns the role object. If
            // data is missing and descField is non-empty, the call throws inside the try and null
            // is returned.
            if (resultCode == 1) {
                JSONObject json = result.optJSONObject("data");
                return TextUtils.isEmpty(descField) ? json : json.optJSONObject(descField);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isRunOnMainThread() {
        return false;
    }
}
