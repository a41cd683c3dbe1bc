package com.lanrato.riversdk.core.callback;

/**
 * Two-way result of a request: the parsed result or an error message.
 */
public interface ResultCallback2<T> {

    void callbackSuccess(T result);

    void callbackError(String error);
}
