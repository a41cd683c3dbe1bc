/*
 * Shared base for the platform share handlers. It holds the SocialAction that does the platform
 * work and forwards activity results and preparation to it. It also turns outcomes into
 * SDKCallback results whose map carries the text under "msg".
 */
package com.lanrato.riversdk.core.share.platforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.action.SocialAction;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseShareHandler implements ShareChannel {
    /**
     * Assigned in each subclass constructor; the null checks below turn forwarding into a no-op
     * while it is unset.
     */
    protected SocialAction platformShare;

    public void notifyResult(int result, String msg, SDKCallback sdkCallback) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("msg", msg);
        sdkCallback.onResult(result, resultMap);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (platformShare != null) {
            platformShare.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void notifyCancelled(Context context, SDKCallback sdkCallback) {
        String msg = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("msg", msg);
        // Cancellation is always reported with code -1 and the localized cancel text.
        sdkCallback.onResult(-1, resultMap);
    }

    @Override
    public void prepare(Context context) {
        if (platformShare != null) {
            platformShare.authorize(context);
        }
    }
}
