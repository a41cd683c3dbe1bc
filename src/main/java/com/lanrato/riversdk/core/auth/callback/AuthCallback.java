/*
 * Outcome of a third-party authorization, in one of four forms: success with data, cancel, an
 * error with a code and an extra-info map, or a failure with a code.
 */
package com.lanrato.riversdk.core.auth.callback;

import java.util.Map;

// 第三方授权结果回调
public interface AuthCallback<T> {

    void onSuccess(T data);

    void onCancel();

    void onError(int code, String msg, Map<String, String> extInfo);

    void onFailure(int code, String msg);
}
