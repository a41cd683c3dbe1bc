/*
 * Holds the reply to an upload step: status code, message, result value and the part number
 * reported back, with helpers that classify the code.
 */
package com.lanrato.riversdk.core.hxo.upload;

public class UploadRequestResult {

    /**
     * Code tested by isCodeError, distinct from the plain failure code -1 that isFailed checks.
     */
    public static final int CODE_ERROR = -10001;

    private int result;
    private String msg;
    private int code;
    /**
     * Starts at -1, so a reply that never sets the part number differs from one reporting part 0.
     */
    private int currentPart = -1;

    public int getCode() {
        return code;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public boolean isCodeError() {
        return code == CODE_ERROR;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isFailed() {
        return code == -1;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
