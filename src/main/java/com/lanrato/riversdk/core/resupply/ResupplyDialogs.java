/*
 * Shows the three resupply dialogs, which differ only in the string resource names used for their
 * content and buttons. All three go through one helper that builds a ResupplyDialog on the UI
 * thread. The user's confirm or cancel is passed straight to the DialogListener. An invalid
 * Activity, or an exception while building or showing the dialog, is reported through onError
 * instead, so each path calls the listener once.
 */
package com.lanrato.riversdk.core.resupply;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NoticeCallback;
import com.lanrato.riversdk.core.resupply.callback.DialogListener;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

/**
 * The dialogs of the resupply flow: offer to re-deliver a paid purchase, ask to enter a server first,
 * and remind to contact service after a failed re-delivery.
 */
class ResupplyDialogs {

    private static final String TAG = "ResupplyDialogs";

    static void showResupplyDialog(Activity activity, DialogListener listener) {
        show(activity, "r1_resupply_dialog_content", "r1_resupply_confirm", "r1_resupply_cancel", listener);
    }

    static void showEnterServerDialog(Activity activity, DialogListener listener) {
        show(activity, "r1_resupply_enter_server_content", "r1_resupply_confirm", "r1_resupply_cancel", listener);
    }

    static void showRemindDialog(Activity activity, DialogListener listener) {
        // The remind dialog labels its confirm button for contacting service instead of using the
        // plain confirm text.
        show(activity, "r1_resupply_remind_content", "r1_resupply_contact_service", "r1_resupply_cancel", listener);
    }

    private static void show(final Activity activity, final String content, final String confirm, final String cancel,
                             final DialogListener listener) {
        // The activity check runs on the caller's thread. When it fails, onError fires at once and
        // nothing is posted.
        if (!CommonUtils.isValidActivity(activity)) {
            listener.onError(new IllegalStateException("no activity to show the resupply dialog"));
            return;
        }
        // When called off the UI thread, show returns before the dialog is built, and the listener
        // is later called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resource ids are looked up by name only when the dialog is built. Any
                    // exception from the lookup, construction or show is caught below and goes to
                    // onError.
                    new ResupplyDialog(activity)
                            .setCanceled(false)
                            .setContent(ResourceUtils.getStringId(activity, content))
                            .setClickListener(ResourceUtils.getStringId(activity, confirm), ResourceUtils.getStringId(activity, cancel), new NoticeCallback() {
                                @Override
                                public void onConfirm() {
                                    listener.onConfirm();
                                }

                                @Override
                                public void onCancel() {
                                    listener.onCancel();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    LogHelper.e(TAG, "show dialog error: " + e);
                    listener.onError(e);
                }
            }
        });
    }
}
