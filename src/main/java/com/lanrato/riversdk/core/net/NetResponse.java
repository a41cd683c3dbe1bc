/*
 * Result of a synchronous request. It is either copied from an OkHttp Response, reading the whole
 * body as a string, or built from an error message alone, which leaves success false, code -1 and
 * the body empty.
 */
package com.lanrato.riversdk.core.net;

import java.io.IOException;

import okhttp3.Response;

/**
 * 同步网络响应
 *
 */
public class NetResponse {
    private boolean success = false;
    private int code = -1;
    private String body = "";
    private String message = "";

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public NetResponse(Response response) {
        success = response.isSuccessful();
        code = response.code();
        message = response.message();
        try {
            // If reading the body fails, the response is marked unsuccessful and the exception
            // text replaces the HTTP message.
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            body = "";
            success = false;
            message = e.toString();
        }
    }

    public NetResponse(String message) {
        this.message = message;
    }
}
