package com.lanrato.riversdk.core.view;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Reminds the tester that the SDK runs in debug mode (RiverSDK.DebugMode meta-data).
 */
public class DebugTipDialog extends CommonDialog {

    public DebugTipDialog(Activity activity) {
        super(activity);
        setTitle(ResourceUtils.getString(activity, "r1_sdk_debug_tip_title"));
        setMessage(ResourceUtils.getString(activity, "r1_sdk_debug_tip_message"));
        setPositiveButton(ResourceUtils.getString(activity, "r1_sdk_dialog_ok"), null);
    }
}
