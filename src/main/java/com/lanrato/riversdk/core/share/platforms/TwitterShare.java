/*
 * Shares photos and links to Twitter through a SocialAction set to that platform. Before each
 * share, configureTwitter loads the consumer key and secret from app resources and passes them,
 * with the debug switch, to the platform setup. Photo shares branch on the app's target SDK. From
 * 29 on, the image is first copied to a local file on TaskExecutor and shared through a
 * FileProvider content uri; below that, the given uri goes straight to sharePhotoDirect. Both
 * paths end in shareImageWithText, which, unlike the other handlers' photo calls, sends the title
 * with the image.
 */
package com.lanrato.riversdk.core.share.platforms;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.debug.DebugTipSwitch;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.content.ShareContent;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TwitterShare extends BaseShareHandler {

    public TwitterShare() {
        platformShare = new SocialAction().setPlatform(PlatformInfo.Platform.TWITTER);
    }

    /**
     * Called at the start of each share method rather than in the constructor, because it needs a
     * Context to read the resource strings.
     */
    private void configureTwitter(Context context) {
        PlatformInfo.configureTwitter(
                ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_KEY"),
                ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_SECRET"),
                DebugTipSwitch.isEnabled());
    }

    @Override
    public void sharePhoto(final Activity activity, final String title,
                           final Uri imageUri, final SDKCallback sdkCallback) {
        // The Activity serves as the Context for the resource lookups.
        configureTwitter(activity);

        // From target SDK 29 on, share a local copy of the image through a FileProvider uri.
        if (activity.getApplicationInfo().targetSdkVersion >= 29) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The path from saveImageFromUri is wrapped in a File. The exists check then
                    // decides between sharing and reporting code 0 with the file-missing text.
                    File imgFile = new File(
                            FileUtils.saveImageFromUri(activity, imageUri));
                    if (imgFile.exists()) {
                        // The content uri is built with the app's own FileProvider authority, so
                        // the file must sit where that provider exposes it; otherwise
                        // getUriForFile throws IllegalArgumentException.
                        final Uri uri = FileProvider.getUriForFile(activity,
                                FileUtils.getFileProviderAuthority(activity),
                                imgFile);
                        // On this branch the share, and so the callback, starts from inside the
                        // TaskExecutor task.
                        sharePhotoDirect(activity, title, uri, sdkCallback);
                    } else {
                        notifyResult(0, ResourceUtils.getString(activity, "r1_sdk_file_not_exists"), sdkCallback);
                    }
                }
            });
        } else {
            // Below target SDK 29 no copy is made and the caller's uri is shared as given.
            sharePhotoDirect(activity, title, imageUri, sdkCallback);
        }
    }

    /**
     * Shared end of both sharePhoto branches. The result mapping matches shareLink: 1 with the
     * localized success text, -1 on cancel, and the platform code otherwise.
     */
    private void sharePhotoDirect(Activity activity, String title,
                                  Uri imageUri, final SDKCallback sdkCallback) {
        final Context context = activity.getApplicationContext();
        platformShare.shareImageWithText(activity, title, imageUri,
                new SocialCallback<Bundle>() {

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extras) {
                        onFailure(code, msg);
                    }

                    @Override
                    public void onSuccess(Bundle value) {
                        Map<String, String> result = new HashMap<String, String>();
                        result.put("msg",
                                ResourceUtils.getString(context, "r1_social_share_success"));
                        sdkCallback.onResult(1, result);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        notifyResult(errorCode, msg, sdkCallback);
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
        // Configuration runs here too, so a link share works without a prior photo share.
        configureTwitter(activity);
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

}
