/*
 * Sends a share request to the TwitterShare singleton. Unlike the other operators, its init also
 * takes the Activity along with the host-and-key Bundle. The share's finish code and message reach
 * the SDKCallback as a map holding "msg". Activity results and release go to the same singleton.
 */
package com.lanrato.riversdk.core.share.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.twitter.TwitterShare;
import com.lanrato.riversdk.core.share.BaseShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

import java.util.HashMap;
import java.util.Map;

public class PlatformShareOperator extends AbstractShareOperator {

    @Override
    public void share(Activity activity, ShareConfig shareConfig, ShareAwardInfo shareAwardInfo, Uri imageUri, final SDKCallback sdkCallback) {
        // The Bundle uses the same SOCIAL_APP_HOST and SECRETKEY keys as the Kakao operator. It is
        // rebuilt and passed to init before each share.
        Bundle shareConfigBundle = new Bundle();
        shareConfigBundle.putString("SOCIAL_APP_HOST", shareConfig.getAppHost());
        shareConfigBundle.putString("SECRETKEY", shareConfig.getSecretKey());
        // TwitterShare.init needs the Activity here, so the singleton is set up again on every
        // share.
        TwitterShare.getInstance().init(activity, shareConfigBundle);
        TwitterShare.getInstance().share(activity, shareAwardInfo, imageUri, new BaseShare.FinishCallback() {
            @Override
            public void onFinished(int code, String msg) {
                // The code passes through unchanged. For example, onFinished(code, "done") becomes
                // onResult(code, {msg=done}).
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("msg", msg);
                sdkCallback.onResult(code, resultMap);
            }
        });
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        TwitterShare.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void release(Context context) {
        TwitterShare.getInstance().release(context);
    }

}
