/*
 * Keeps the last answer given by any PurchaseCallback method, overwriting earlier ones.
 */
package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/** Test helper: keeps what a purchase callback was answered. */
public class RecordingCallback<T> implements PurchaseCallback<T> {
    /**
     * Names the method that ran last and stays null until the first answer, which tests poll for.
     * code and msg keep their old values when onSuccess or onCancel runs.
     */
    public String outcome;
    public T value;
    public int code;
    public String msg;
    public Map<String, Object> ext;

    @Override
    public void onSuccess(T result) {
        outcome = "success";
        value = result;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        outcome = "failure";
        code = errorCode;
        msg = errorMsg;
    }

    @Override
    public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
        outcome = "error";
        code = errorCode;
        msg = errorMsg;
        ext = extras;
    }

    @Override
    public void onCancel() {
        outcome = "cancel";
    }
}
