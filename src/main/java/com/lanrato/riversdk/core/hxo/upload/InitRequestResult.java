/*
 * Holds the reply to an upload initialisation request: a status code, an allow flag, a message, a
 * token, an upload id and the UploadConfig used for later slicing. Fields start at Java defaults,
 * so an unfilled result has code 0 and allowed 0.
 */
package com.lanrato.riversdk.core.hxo.upload;

public class InitRequestResult {

    private int code;
    private int allowed;
    private int result;
    private String msg;
    private String token;
    private String uploadId;

    private UploadConfig config;

    public int getCode() {
        return code;
    }

    public int getAllowed() {
        return allowed;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public UploadConfig getConfig() {
        return config;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Only the exact value 1 counts as allowed; 0, the default, or any other number reads as not
     * allowed.
     */
    public boolean isAllowed() {
        return allowed == 1;
    }

    /**
     * isSuccess and isFailed test code against 1 and -1 only, so any other code, such as 0, makes
     * both false.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isFailed() {
        return code == -1;
    }

    @Override
    public String toString() {
        return "InitRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", uploadId='" + uploadId + '\'' +
                ", isAllowded=" + allowed +
                ", token='" + token + '\'' +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setConfig(UploadConfig config) {
        this.config = config;
    }
}
