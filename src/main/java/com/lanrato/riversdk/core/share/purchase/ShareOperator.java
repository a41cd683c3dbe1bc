/*
 * share takes the config, role and award info and an image, answering through SDKCallback; hosts
 * forward activity results here and call release to free it.
 */
package com.lanrato.riversdk.core.share.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

/**
 * 活动分享(分享后向服务器领取奖励)
 */
public interface ShareOperator {

    void share(Activity activity, ShareConfig shareConfig, ShareAwardInfo shareAwardInfo, Uri imageUri, SDKCallback sdkCallback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void release(Context context);
}
