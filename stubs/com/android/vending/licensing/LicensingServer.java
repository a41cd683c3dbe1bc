// Stand-in for Google Play's licensing service (the server side of a licence check): it always refuses,
// answering NOT_LICENSED for any package.
package com.android.vending.licensing;

public final class LicensingServer {
    public static final int LICENSED = 0x0;
    public static final int NOT_LICENSED = 0x1;
    public static final int LICENSED_OLD_KEY = 0x2;
    public static final int ERROR_NOT_MARKET_MANAGED = 0x3;
    public static final int ERROR_SERVER_FAILURE = 0x4;
    public static final int ERROR_OVER_QUOTA = 0x5;
    public static final int ERROR_CONTACTING_SERVER = 0x101;

    private LicensingServer() {
    }

    public static int checkLicense(long nonce, String packageName, int versionCode) {
        return NOT_LICENSED;
    }
}
