// Stand-in for Play services' ConnectionResult: an error code and message.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    /**
     * Only two of the library's codes are named here; it defines many more.
     */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
