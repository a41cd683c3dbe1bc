/*
 * Shares links and photos to Facebook through a SocialAction fixed to that platform in the
 * constructor. Both share methods pass an anonymous SocialCallback that maps the outcome onto the
 * caller's SDKCallback. Success gives code 1 with the platform's "postId" and "msg" set to
 * "success", and cancel goes to notifyCancelled (code -1). Errors and failures go through
 * notifyResult with the platform's own code and message.
 */
package com.lanrato.riversdk.core.share.platforms;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.content.ShareContent;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.util.HashMap;
import java.util.Map;

public class FacebookShare extends BaseShareHandler {

    public FacebookShare() {
        platformShare = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    @Override
    public void shareLink(Activity activity, String title, String url,
                              final SDKCallback sdkCallback) {
        // Kept final so the anonymous callback can use it for the cancel text lookup.
        final Context context = activity.getApplicationContext();
        ShareContent content = new ShareContent();
        content.contentUrl = url;
        // Only the url and imageType are set; the title argument is not passed to the platform.
        content.imageType = 1;
        platformShare.share(activity, content, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("postId", bundle.getString("postId"));
                result.put("msg", "success");
                sdkCallback.onResult(1, result);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, sdkCallback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                // onError drops the extras and reuses the onFailure path, so both report the same
                // way.
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, sdkCallback);
            }
        });
    }

    /**
     * Exposes the underlying SocialAction to callers outside this handler.
     */
    public SocialAction getPlatformShare() {
        return platformShare;
    }

    @Override
    public void sharePhoto(Activity activity, String title, Uri imageUri,
                           final SDKCallback sdkCallback) {
        final Context context = activity.getApplicationContext();
        // The image uri is handed over as given, and the title is unused here.
        platformShare.shareImage(activity, imageUri, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("postId", bundle.getString("postId"));
                result.put("msg", "success");
                sdkCallback.onResult(1, result);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, sdkCallback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, sdkCallback);
            }
        });
    }


}
