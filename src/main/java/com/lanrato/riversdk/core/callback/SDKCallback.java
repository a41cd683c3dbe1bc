package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Result callback of the SDK calls: code 1 is success, the map holds the result fields.
 */
public abstract class SDKCallback implements SDKCallback2 {

    @Override
    public abstract void onResult(int code, Map<String, String> data);

    @Override
    public void onViewShow() {
    }

    @Override
    public void onViewDismiss() {
    }
}
