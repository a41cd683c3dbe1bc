package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Common base of {@link SDKCallback} and {@link ShowViewCallback}: holders such as SDKCallbackInstance
 * keep either kind under one type and call the method that applies.
 */
public interface SDKCallback2 {

    void onResult(int code, Map<String, String> data);

    void onViewShow();

    void onViewDismiss();
}
