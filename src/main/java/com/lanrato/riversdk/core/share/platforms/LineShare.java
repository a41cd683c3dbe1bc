/*
 * Shares photos and links to LINE through a SocialAction set to that platform, after running
 * LINE's platform configuration in the constructor. Each share call wraps the caller's SDKCallback
 * in an anonymous SocialCallback. Success reports code 1 with the localized success text, and
 * cancel goes to notifyCancelled with code -1. onError discards its extras and falls through to
 * onFailure, which passes the platform's code and message to notifyResult.
 */
package com.lanrato.riversdk.core.share.platforms;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.content.ShareContent;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.util.HashMap;
import java.util.Map;

public class LineShare extends BaseShareHandler {

    public LineShare() {
        platformShare = new SocialAction().setPlatform(PlatformInfo.Platform.LINE);
        PlatformInfo.configureLine();
    }

    @Override
    public void sharePhoto(Activity activity, String title, Uri imageUri, final SDKCallback sdkCallback) {
        // The application context is kept for the success and cancel string lookups made later
        // inside the callback.
        final Context context = activity.getApplicationContext();
        // The title argument is not used for photo shares; only the image uri reaches the
        // platform.
        platformShare.shareImage(activity, imageUri, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle value) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                sdkCallback.onResult(1, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, sdkCallback);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, sdkCallback);
            }
        });
    }

    @Override
    public void shareLink(Activity activity, String title, String url,
                          final SDKCallback sdkCallback) {
        final Context context = activity.getApplicationContext();
        ShareContent content = new ShareContent();
        // Unlike photo shares, links carry the title along with the url.
        content.title = title;
        content.contentUrl = url;

        platformShare.share(activity, content, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle value) {
                Map<String, String> result = new HashMap<String, String>();
                // Success text is localized here, whereas FacebookShare reports the literal
                // "success" plus a postId.
                result.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                sdkCallback.onResult(1, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, sdkCallback);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, sdkCallback);
            }
        });
    }

}
