package com.lanrato.riversdk.core.callback;

/**
 * Three-way result: success with data, failure (refused by the server) or error (request failed).
 */
public interface ResultCallback3<T> {

    void onSuccess(int code, T data);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
