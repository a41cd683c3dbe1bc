/*
 * Wraps the outcome of a purchase step: a status, a numeric code, a message, a success flag and a
 * typed result object; isFailure is the negation of the success flag.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * @Description: result 封装类
 */
public class PurchaseResult<T> {
    // 状态
    private int status;
    private int code;
    private String msg;
    private boolean isSuccess = false;
    // 结果对象
    private T result;

    public PurchaseResult() {

    }

    public PurchaseResult(int status, int code, String msg, boolean isSuccess, T result) {
        this.status = status;
        this.code = code;
        this.msg = msg;
        this.isSuccess = isSuccess;
        this.result = result;
    }

    /**
     * Sets only the code and message, so isSuccess stays false and isFailure returns true, with
     * status 0 and result null. For example, new PurchaseResult(PurchaseCode.CODE_FAILED, msg)
     * reads as a failure.
     */
    public PurchaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFailure() {
        return !isSuccess;
    }


    public boolean isSuccess() {
        return isSuccess;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "PurchaseResult{" +
                "status=" + status +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", isSuccess=" + isSuccess +
                ", result=" + StringUtils.toStringSafe(result) +
                '}';
    }
}
