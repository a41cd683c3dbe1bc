/*
 * Holds the code, message and optional JSON data of one re-delivery attempt. ResupplyTask sets the
 * code to 1 on success, to its own error codes on failure, and to -1 for a cancel or missing
 * input.
 */
package com.lanrato.riversdk.core.resupply.model;

import org.json.JSONObject;

/**
 * Server answer to a re-delivery: code 1 is delivered.
 */
public class ResupplyResult {

    private final int code;
    private final String errorMessage;
    private final JSONObject data;

    public ResupplyResult(int code, String errorMessage, JSONObject data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    /**
     * Any code other than 1, including the network and refusal codes, counts as a failure.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ResupplyResult{code=" + code + ", msg=" + errorMessage + "}";
    }
}
