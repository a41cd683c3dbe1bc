/*
 * The app.sdk download callback under this package, keeping its constructor that takes the target
 * directory and file name.
 */
package sdk.support.lib.net.http.client.progress;

/**
 * 下载回调(保存到 dir/fileName)，见 app.sdk.core.net.okhttp.client.callback.ResponseCallback
 */
public abstract class ResponseCallback extends app.sdk.core.net.okhttp.client.callback.ResponseCallback {

    public ResponseCallback(String dir, String fileName) {
        super(dir, fileName);
    }
}
