/*
 * Lets the host app decide how a URL opens, either alone or with a Bundle of extras such as the
 * WEBVIEW_OPTIONS parcel.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * <b>功能描述：</b>WebviewLauncher<br>
 */
public interface WebviewLauncher {

    void openWebview(Activity activity, String url, boolean needLogin, boolean appendParams);

    void openWebview(Activity activity, String url, boolean needLogin, boolean appendParams, Bundle bundle);
}
