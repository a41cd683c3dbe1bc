/*
 * Runnable that UpdatePlugin posts to the UI thread. It holds the dialog texts and target URL, and
 * shows a CommonDialog only while the activity is valid and in the foreground. The confirm
 * button's DialogClickListener reads the activity and URL back from this task.
 */
package com.lanrato.riversdk.core.helper;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.view.CommonDialog;

final class UpdateDialogTask implements Runnable {
    final Activity activity;
    final String title;
    final String message;
    final String confirmText;
    final String url;

    UpdateDialogTask(Activity activity, String title, String message, String confirmText, String url) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.url = url;
    }

    @Override
    public void run() {
        if (CommonUtils.isValidActivity(activity) && RiverSDKApplicationProxy.currentActivityInForeground()) {
            new CommonDialog(activity).setTitle(title).setMessage(message).setPositiveButton(confirmText, new DialogClickListener(this)).show();
        }
    }
}
