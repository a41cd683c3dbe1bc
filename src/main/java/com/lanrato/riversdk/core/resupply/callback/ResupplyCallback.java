package com.lanrato.riversdk.core.resupply.callback;

/**
 * Outcome of one resupply (re-delivery) of a paid purchase.
 */
public interface ResupplyCallback<T> {

    void onResupplySuccess(T data);

    void onResupplyFailure(String errorInfo);

    void onResupplyCancel();
}
