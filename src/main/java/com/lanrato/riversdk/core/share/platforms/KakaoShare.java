/*
 * Shares links and photos to Kakao; links go straight to the SocialAction share call. Photos take
 * a longer path: sharePhoto hands an UploadTask to TaskExecutor, which saves the image from its
 * uri to a file, compresses it, and uploads it through requestByAction. On success UploadCallback
 * reads the returned "RESOURCE_URL" and shares it via shareWebLink, whose callback finally reports
 * to the caller. Success is code 1 with the localized success text and cancel is -1. Platform
 * share failures keep their code, while upload and file errors report 0.
 */
package com.lanrato.riversdk.core.share.platforms;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.BitmapUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.content.ShareContent;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.util.HashMap;
import java.util.Map;

public class KakaoShare extends BaseShareHandler {

    public KakaoShare() {
        platformShare = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);
        // Kakao platform configuration runs on each construction, right after the SocialAction is
        // created.
        PlatformInfo.configureKakao();
    }

    /**
     * Package-private entry used by UploadCallback. It builds the content through the
     * four-argument constructor, with empty strings in two positions, rather than setting fields
     * as shareLink does.
     */
    final void shareWebLink(Activity activity, String title, String url, final SDKCallback sdkCallback) {
        final Context context = activity.getApplicationContext();
        ShareContent content = new ShareContent(title, "", url, "");
        platformShare.share(activity, content, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, sdkCallback);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, sdkCallback);
            }

            @Override
            public void onSuccess(Bundle value) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                sdkCallback.onResult(1, result);
            }
        });
    }

    @Override
    public void sharePhoto(Activity activity, String title, Uri imageUri, SDKCallback sdkCallback) {
        Context context = activity.getApplicationContext();
        // Image copying and upload are queued as a task on TaskExecutor instead of running in this
        // call; the caller's callback is reached later through UploadTask.
        TaskExecutor.getInstance()
                .execute(new UploadTask(this, activity, imageUri, sdkCallback, context, title));
    }

    @Override
    public void shareLink(Activity activity, String title, String url,
                          final SDKCallback sdkCallback) {
        ShareContent content = new ShareContent();
        content.title = title;
        content.contentUrl = url;

        final Context context = activity.getApplicationContext();
        platformShare.share(activity, content, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, sdkCallback);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, sdkCallback);
            }

            @Override
            public void onSuccess(Bundle value) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                sdkCallback.onResult(1, result);
            }

        });
    }

    // Uploads the image first, then shares the returned resource url as a web link.
    static class UploadTask implements Runnable {
        final Activity activity;
        final Uri imageUri;
        final SDKCallback sdkCallback;
        final Context context;
        final String title;
        /**
         * UploadTask is a static nested class, so it has no implicit reference to KakaoShare;
         * outer supplies notifyResult, notifyCancelled, shareWebLink and platformShare.
         */
        final KakaoShare outer;

        public UploadTask(KakaoShare outer, Activity activity, Uri imageUri,
                          SDKCallback sdkCallback, Context context, String title) {
            this.outer = outer;
            this.activity = activity;
            this.imageUri = imageUri;
            this.sdkCallback = sdkCallback;
            this.context = context;
            this.title = title;

        }

        /**
         * Bridges the upload result back to the handler; only a successful upload leads on to the
         * actual share.
         */
        static class UploadCallback implements SocialCallback<Bundle> {
            final UploadTask uploadTask;

            public UploadCallback(UploadTask uploadTask) {
                this.uploadTask = uploadTask;
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The upload's error code is not passed on; the caller sees 0 with the platform
                // message.
                uploadTask.outer.notifyResult(0, msg, uploadTask.sdkCallback);
            }

            @Override
            public void onCancel() {
                uploadTask.outer.notifyCancelled(uploadTask.context, uploadTask.sdkCallback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The uploaded image's url from the platform reply becomes the link that is
                // shared, and the title from sharePhoto travels with it.
                String webUrl = bundle.getString("RESOURCE_URL");
                uploadTask.outer.shareWebLink(uploadTask.activity, uploadTask.title,
                        webUrl, uploadTask.sdkCallback);
            }

        }

        @Override
        public void run() {
            String filePath = FileUtils.saveImageFromUri(activity, imageUri);
            // An empty or null path means the image could not be saved, so the task stops with
            // code 0 and the file-missing text.
            if (TextUtils.isEmpty(filePath)) {
                outer.notifyResult(0, ResourceUtils.getString(activity, "r1_sdk_file_not_exists"), sdkCallback);
                return;
            }
            // Compression is applied to the saved file by its path before that same path is handed
            // to requestByAction.
            BitmapUtils.compressAndSaveSampled(filePath);
            UploadCallback callback = new UploadCallback(this);
            outer.platformShare.requestByAction(activity, filePath, callback);
        }

    }
}
