/*
 * Wraps a target platform and forwards every social request to the SocialManager singleton,
 * passing itself so the manager can read that platform through getPlatform. The only state is the
 * platform field, and no method here checks it, so callers set it with setPlatform before any
 * other call. Results come back through the SocialCallback the caller supplies, or through the
 * manager alone where no callback is taken.
 */
package com.lanrato.riversdk.core.social.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.content.ShareContent;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

public class SocialAction {

    public static final String SOCIAL_ACTION_TAG = "SocialAction";

    private PlatformInfo.Platform platform;

    /**
     * Returns this so creating the action, choosing the platform and making a call can be chained
     * in one expression.
     */
    public SocialAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public void authorize(Context context) {
        SocialManager.getInstance().init(context, this);
    }

    public void queryInfo(Context context, SocialCallback<Bundle[]> socialCallback) {
        SocialManager.getInstance().getInvitableFriendsInfo(context, this, socialCallback);
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void launch(Activity activity) {
        SocialManager.getInstance().showSocialCenter(activity, this);
    }

    public void shareImage(Activity activity, Uri uri, SocialCallback<Bundle> socialCallback) {
        SocialManager.getInstance().share(activity, this, uri, socialCallback);
    }

    public void shareImageWithText(Activity activity, String text, Uri uri, SocialCallback<Bundle> socialCallback) {
        SocialManager.getInstance().shareWithText(activity, this, text, uri, socialCallback);
    }

    public void share(Activity activity, ShareContent shareContent, SocialCallback<Bundle> socialCallback) {
        SocialManager.getInstance().shareContent(activity, this, shareContent, socialCallback);
    }

    public void getInGameFriends(Context context, SocialCallback<Bundle[]> socialCallback) {
        SocialManager.getInstance().getInGameFriendsInfo(context, this, socialCallback);
    }

    /**
     * Delegates to SocialManager.inviteFriends and passes the title, path and param array
     * unchanged.
     */
    public void shareMedia(Activity activity, String title, String path, String[] param, SocialCallback<Bundle> socialCallback) {
        SocialManager.getInstance().inviteFriends(activity, this, title, path, param, socialCallback);
    }

    /**
     * Delegates to SocialManager.sendGift, with friendTag passed between path and param.
     */
    public void shareMediaWithTags(Activity activity, String title, String path, String friendTag, String[] param, SocialCallback<Bundle> socialCallback) {
        SocialManager.getInstance().sendGift(activity, this, title, path, friendTag, param, socialCallback);
    }

    /**
     * Delegates to SocialManager.uploadFileToPlatServer, which takes params before this action,
     * unlike the other manager calls here.
     */
    public void requestByAction(Activity activity, String params, SocialCallback<Bundle> socialCallback) {
        SocialManager.getInstance().uploadFileToPlatServer(activity, params, this, socialCallback);
    }

    /**
     * Hands the host Activity's result to the manager together with this action, so the manager
     * can tell which platform the result is for.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data, this);
    }

    // 动作本身不持有资源, handler 由 SocialManager 统一持有
    public void release(Context context) {
    }


}
