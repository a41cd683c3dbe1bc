/*
 * Default base for share operators. Its share method only logs an error and returns without
 * calling the callback, so an operator that supports sharing must override it.
 */
package com.lanrato.riversdk.core.share.purchase;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

public abstract class AbstractShareOperator implements ShareOperator {


    @Override
    public void share(Activity activity, ShareConfig shareConfig, ShareAwardInfo shareAwardInfo, Uri imageUri, final SDKCallback sdkCallback) {
        LogHelper.e("the operate is not supported!!");
    }
}
