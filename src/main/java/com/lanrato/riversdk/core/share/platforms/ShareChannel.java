/*
 * One implementation per social type shares a link or photo and answers through SDKCallback; hosts
 * forward activity results here, and release defaults to doing nothing.
 */
package com.lanrato.riversdk.core.share.platforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;

/**
 * 简单分享渠道(链接/图片), 每个SocialType一个
 */
public interface ShareChannel {

    void shareLink(Activity activity, String title, String url, SDKCallback callback);

    void sharePhoto(Activity activity, String title, Uri imageUri, SDKCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void prepare(Context context);

    // 渠道不持有需要释放的资源
    default void release(Context context) {
    }
}
