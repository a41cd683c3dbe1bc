/*
 * onResult logs each result, starts the dialog for any failure and then forwards to the wrapped
 * callback. The result is forwarded even when no dialog can be shown. The target Activity is held
 * weakly and can be replaced through setActivity.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Debug-mode wrapper of a game callback: passes every result on and, for a failed one, shows its code and
 * message in a dialog so the tester sees why the call failed.
 */
public class SDKCallbackProxy extends SDKCallback {

    private static final String TAG = "SDKCallbackProxy";

    private final SDKCallback callback;
    /**
     * Held weakly so the proxy does not keep a finished Activity alive. Once the Activity is
     * collected, get() returns null and the dialog is skipped.
     */
    private WeakReference<Activity> activityRef;

    public SDKCallbackProxy(SDKCallback callback, Activity activity) {
        this.callback = callback;
        setActivity(activity);
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResult(int code, Map<String, String> data) {
        LogHelper.d(TAG, "onResult code=" + code + " data=" + data);
        // Any code other than 1 counts as a failure, for example 0 or -1.
        if (code != 1) {
            showErrorDialog(activityRef.get(), code, data);
        }
        if (callback != null) {
            callback.onResult(code, data);
        }
    }

    public void showErrorDialog(final Activity activity, final int code, final Map<String, String> data) {
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        // Reads the "msg" field. When the map has no such key, String.valueOf turns the null into
        // the text "null".
        final String msg = data == null ? "" : String.valueOf(data.get("msg"));
        // The dialog is built on the UI thread because onResult may arrive on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the Activity may finish before the posted runnable runs.
                if (CommonUtils.isValidActivity(activity)) {
                    new AlertDialog.Builder(activity).setTitle("Debug [" + code + "]").setMessage(msg)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }
}
