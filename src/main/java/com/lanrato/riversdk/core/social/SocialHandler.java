/*
 * Base class for per-platform social handlers; SocialManager casts its registered SOCIAL entries
 * to this type and calls them. Every operation has a do-nothing default: isSupported returns
 * false, and init2 and handleActivityResult are empty. Each remaining operation logs a warning
 * with the platform's name and returns without calling the callback. A platform subclass overrides
 * only what it supports, so a caller of an operation left at its default gets no callback at all.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.content.ShareContent;

/**
 * 社交组件处理者
 *
 */
public abstract class SocialHandler implements ComponentHandler {

    /**
     * Tag used by every unsupported-operation warning in this class.
     */
    private static final String TAG = "SocialHandler";



    /**
     * 平台是否支持该功能
     *
     * @return
     */
    public boolean isSupported() {
        // Defaults to false; subclasses that implement features return true. SocialManager never
        // checks it before dispatching.
        return false;
    }


    /**
     * 初始化
     * @param context
     */
    public void init2(Context context){

    }

    /**
     * 分享
     *
     * @param activity
     * @param imageURI
     * @param socialCallback
     */
    public void share(Activity activity, PlatformInfo.PlatformConfig platformConfig, Uri imageURI, SocialCallback<Bundle> socialCallback) {
        // The warning reads platformConfig.getName(), so every default here needs a non-null
        // platformConfig. The callback is not called.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support share!!");
    }

    /**
     * Default for listing friends who can be invited: it only logs, and socialCallback never
     * receives an array.
     */
    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig platformConfig, SocialCallback<Bundle[]> socialCallback) {
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support getInvitableFriendsInfo!!");
    }

    /**
     * Empty by default. SocialManager.handleActivityResult forwards results here, so a handler
     * that needs them must override this.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void shareWithText(Activity activity, PlatformInfo.PlatformConfig platformConfig, String text, Uri imageUri, SocialCallback<Bundle> socialCallback) {
        // This logs the same text as share, so the log cannot tell the two unsupported calls
        // apart.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support share!!");
    }

    public void shareContent(Activity activity, PlatformInfo.PlatformConfig platformConfig, ShareContent shareContent, SocialCallback<Bundle> socialCallback) {
        // Also uses the share wording, so it too gives no sign in the log that shareContent was
        // the call made.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support share!!");
    }

    public void showSocialCenter(Activity activity, PlatformInfo.PlatformConfig platformConfig, SocialCallback<Bundle> socialCallback) {
        // The callback passed in is ignored. SocialManager supplies its own toast callback for
        // this operation.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support showSocialCenter!!");
    }

    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig platformConfig, SocialCallback<Bundle[]> socialCallback) {
        // Like the other friend query, it logs and returns without delivering an array.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support getInGameFriendsInfo!!");
    }

    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig platformConfig, String title, String message, String[] inviteIds, SocialCallback<Bundle> socialCallback) {
        // The title, message and inviteIds are all ignored; only the platform name reaches the
        // log.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support inviteFriends!!");
    }


    public void sendGift(Activity activity, PlatformInfo.PlatformConfig platformConfig, String title, String message, String giftTo, String[] extraData, SocialCallback<Bundle> socialCallback) {
        // Logs and returns; giftTo and extraData go unused.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support sendGift!!");
    }


    public void uploadFileToPlatServer(Activity activity, PlatformInfo.PlatformConfig platformConfig, String imagePath, SocialCallback<Bundle> socialCallback) {
        // The log names the operation uploadFile2PlatServer, which differs from this method's
        // name.
        LogHelper.w(TAG, "the platform[" + platformConfig.getName() + "] not support uploadFile2PlatServer!!");
    }
}
