package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * Result of one purchase step or of a whole purchase flow.
 */
public interface PurchaseCallback<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorMsg);

    void onError(int errorCode, String errorMsg, Map<String, Object> extras);

    void onCancel();
}
