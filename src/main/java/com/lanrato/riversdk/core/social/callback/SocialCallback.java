/*
 * Outcome of a social action: success with a typed result, failure or error with code and message,
 * or cancel.
 */
package com.lanrato.riversdk.core.social.callback;

import java.util.Map;

/**
 * 社交操作结果回调(分享、邀请、好友信息)
 */
public interface SocialCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onCancel();

    void onError(int code, String msg, Map<String, Object> extras);
}
