/*
 * Singleton dispatcher that routes each social call to the handler registered for the
 * SocialAction's platform. Each method returns silently if the action is null. All Activity-taking
 * methods except handleActivityResult also return on an Activity that CommonUtils.isValidActivity
 * rejects. Next, the SOCIAL checker must accept the platform, or the method returns. The handler
 * is then read from socialHandlers and the config from PlatformInfo.appIdConfigs, both by the same
 * platform key, and the call is delegated. On any early return the caller's callback is never
 * called.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.content.ShareContent;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.component.registry.ComponentRegistry;

public class SocialManager extends ComponentRegistry {

    /**
     * This is volatile so the double-checked locking in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile SocialManager instance;


    /**
     * A private constructor, so getInstance is the only way to create an instance.
     */
    private SocialManager() {
    }

    public static SocialManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (SocialManager.class) {
                if (null == instance) {
                    instance = new SocialManager();
                }
            }
        }

        return instance;
    }

    public void getInvitableFriendsInfo(Context context, SocialAction socialAction, final SocialCallback<Bundle[]> socialCallback) {
        // Only the action is checked here, because this method takes a Context, not an Activity.
        if (null == socialAction) {
            return;
        }
        // The SOCIAL checker from ComponentRegistry decides whether this platform may be used. A
        // refusal ends the call with no callback.
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }

        // socialHandlers is keyed by platform, and the entry is cast to SocialHandler and used
        // with no null check. So any platform the checker accepts needs a handler registered under
        // the same key.
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // The config is read from the static appIdConfigs map by the same key. The base handler's
        // defaults call getName on it.
        socialHandler.getInvitableFriendsInfo(context, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()),
                socialCallback);
    }

    public void share(Activity activity, SocialAction socialAction, Uri imageUri, final SocialCallback<Bundle> socialCallback) {
        // The Activity is checked before the platform, so an invalid Activity stops the call even
        // for a supported platform.
        if (null == socialAction || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // If the handler keeps the base default, this only logs and socialCallback is never
        // called.
        socialHandler.share(activity, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()), imageUri, socialCallback);
    }


    /**
     * The link argument becomes the handler's text argument.
     */
    public void shareWithText(Activity activity, SocialAction socialAction, String link, Uri imageUri, final SocialCallback<Bundle> socialCallback) {
        if (null == socialAction || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // Same lookup as share, but this calls shareWithText.
        socialHandler.shareWithText(activity, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()), link, imageUri, socialCallback);
    }

    public void shareContent(Activity activity, SocialAction socialAction, ShareContent shareContent, final SocialCallback<Bundle> socialCallback) {
        if (null == socialAction || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // The ShareContent is handed over as it is; this method does not read it.
        socialHandler.shareContent(activity, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()), shareContent, socialCallback);
    }

    public void getInGameFriendsInfo(Context context, SocialAction socialAction, final SocialCallback<Bundle[]> socialCallback) {
        if (null == socialAction) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // Like getInvitableFriendsInfo, this needs only a Context and skips the Activity check.
        socialHandler.getInGameFriendsInfo(context, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()), socialCallback);
    }

    public void inviteFriends(Activity activity, SocialAction socialAction, String title, String message,
                              String[] inviteIds, final SocialCallback<Bundle> socialCallback) {
        if (null == socialAction || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // The title, message and invite ids are passed in the order given; any checks on them are
        // left to the handler.
        socialHandler.inviteFriends(activity, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()), title,
                message, inviteIds, socialCallback);
    }

    public void sendGift(Activity activity, SocialAction socialAction, String title, String message,
                         String giftTo, String[] extraData, final SocialCallback<Bundle> socialCallback) {
        if (null == socialAction || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // The gift target and extra data go straight to the handler.
        socialHandler.sendGift(activity, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()), title,
                message, giftTo, extraData, socialCallback);
    }

    public void showSocialCenter(Activity activity, SocialAction socialAction) {
        if (null == socialAction || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        // The callbacks below hold only this weak reference, so they do not keep the Activity
        // reachable. Once the Activity is collected, get() returns null and that null is what
        // ToastUtil receives.
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // The caller gives no callback for this one. Success is ignored, and error, failure and
        // cancel each show a toast.
        socialHandler.showSocialCenter(activity, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()), new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle object) {

            }

            @Override
            public void onError(int errorCode, String message, Map<String, Object> map) {
                // The extra map is ignored; only the message is shown.
                ToastUtil.toastByData(weakActivity.get(), message);
            }

            @Override
            public void onCancel() {
                // Cancel shows fixed text because this callback has no message.
                ToastUtil.toastByData(weakActivity.get(), "user cancel!");
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtil.toastByData(weakActivity.get(), message);

            }
        });
    }

    /**
     * Here imagePath comes before socialAction, unlike the other methods, where the action comes
     * right after the Activity or Context.
     */
    public void uploadFileToPlatServer(final Activity activity, String imagePath, SocialAction socialAction,
                                       final SocialCallback<Bundle> socialCallback) {
        if (null == socialAction || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.uploadFileToPlatServer(activity, PlatformInfo.appIdConfigs.get(socialAction.getPlatform()),
                imagePath, socialCallback);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, SocialAction socialAction) {
        // Only the action is checked. The Activity is passed on without the isValidActivity check
        // that the other Activity-taking methods use.
        if (null == socialAction ) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // With the base class's empty default, the result is dropped without any log.
        socialHandler.handleActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * This is the one path that reaches init2. The base version is empty, so a platform that needs
     * setup must override init2.
     */
    public void init(Context context, SocialAction socialAction) {
        if (null == socialAction) {
            return;
        }
        if (!getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // The Context is passed through without validation.
        socialHandler.init2(context);
    }
}
