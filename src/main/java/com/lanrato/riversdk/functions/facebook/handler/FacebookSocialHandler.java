/*
 * Delegates Facebook social features to its own FacebookWrapper, registered under
 * /facebook/social: link, Messenger and photo sharing, invites, game requests and friend lists.
 * Each public method logs its inputs and returns without calling back when the wrapper or the
 * callback is null. Otherwise it starts the wrapper call with an adapter that maps the wrapper's
 * success, cancel and failure onto the caller's SocialCallback. Share results that arrive as a
 * string are wrapped in a Bundle under postId, while Bundle results are passed on unchanged.
 * Activity results reach the wrapper through handleActivityResult.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.content.ShareContent;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.Arrays;

import app.facebook.FacebookWrapper;

/**
 * Facebook社交功能：分享、分享照片、邀请、送礼、获取好友信息
 */
@RiverRoute(path = "/facebook/social")
public class FacebookSocialHandler extends SocialHandler {
    private static final String TAG = "FacebookSocialHandler";

    /**
     * Values for ShareContent.imageType. Only TYPE_MESSENGER is tested, so TYPE_LINK and any other
     * value take the link path.
     */
    public static final int TYPE_LINK = 1;
    public static final int TYPE_MESSENGER = 2;


    /**
     * Created in the constructor and separate from the instance held by the auth handler.
     */
    private FacebookWrapper facebookSdk;

    public FacebookSocialHandler() {
        this.facebookSdk = new FacebookWrapper();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isSupported() {
        // Reports support unconditionally, without checking the wrapper or the device.
        return true;
    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookSdk != null) {
            // Only the codes and the intent are forwarded; the activity argument is not passed on.
            facebookSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void shareContent(final Activity activity,
                             final PlatformInfo.PlatformConfig config,
                             final ShareContent shareContent,
                             final SocialCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.toJsonString(config));
        LogHelper.i(TAG, "share content = " + StringUtils.toJsonString(shareContent));
        if (facebookSdk == null || callback == null) {
            return;
        }
        // A null share content also returns without any callback.
        if (shareContent == null) {
            return;
        }
        // Example: imageType 2 goes to Messenger, while 1 or 0 shares a link. Only contentUrl is
        // read from the content in either case.
        if (shareContent.imageType != TYPE_MESSENGER) {
            shareLink(activity, shareContent, callback);
        } else {
            shareViaMessenger(activity, shareContent, callback);
        }
    }

    private void shareLink(Activity activity, ShareContent shareContent, final SocialCallback<Bundle> callback) {
        // The wrapper's result string becomes the postId entry of the success Bundle.
        facebookSdk.shareLink(activity, shareContent.contentUrl, new FacebookWrapper.LoginCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", s);
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                // Cancel and failure pass through, with the wrapper's code and message unchanged.
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }

    private void shareViaMessenger(Activity activity, ShareContent shareContent, final SocialCallback<Bundle> callback) {
        // Uses the same postId key as the link share, so callers read both results the same way.
        facebookSdk.shareViaMessenger(activity, shareContent.contentUrl, new FacebookWrapper.LoginCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Bundle result = new Bundle();
                result.putString("postId", s);
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }

    /**
     * Shares the image at imgUri as a photo. The config is only logged, and the wrapper's Bundle
     * goes to the callback as it is.
     */
    @Override
    public void share(final Activity activity, final PlatformInfo.PlatformConfig config, final Uri imgUri, final SocialCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.toJsonString(config));
        LogHelper.i(TAG, "share imgUri = " + imgUri);
        if (facebookSdk == null || callback == null) {
            return;
        }

        facebookSdk.sharePhoto(activity, imgUri, new FacebookWrapper.LoginCallback<Bundle>() {

            @Override
            public void onSuccess(Bundle bundle) {
                // The Bundle is handed on directly, so its keys are whatever the wrapper puts in
                // it.
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void inviteFriends(final Activity activity,
                              final PlatformInfo.PlatformConfig config,
                              final String applink,
                              final String previewImageUrl,
                              final String[] friendsInviteToken,
                              final SocialCallback<Bundle> callback) {
        LogHelper.i(TAG, "inviteFriends message = " + applink + " title = " + previewImageUrl);
        LogHelper.i(TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(friendsInviteToken));
        if (facebookSdk == null || callback == null) {
            return;
        }

        // Passes the app link, the preview image URL and the invite tokens in that order; the
        // wrapper's Bundle comes back unchanged.
        facebookSdk.sendInviteRequest(activity, applink, previewImageUrl, friendsInviteToken, new FacebookWrapper.LoginCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // Failures keep the wrapper's error code and message.
                callback.onFailure(errorCode, msg);
            }
        });
    }

    @Override
    public void sendGift(final Activity activity,
                         final PlatformInfo.PlatformConfig config,
                         final String dialogName,
                         final String message,
                         final String actionType,
                         final String[] friendsId,
                         final SocialCallback<Bundle> callback) {
        LogHelper.i(TAG, "sendGift message = " + dialogName + " title = " + message + " objectId = " + actionType);
        LogHelper.i(TAG, "sendGift friendsId = " + Arrays.toString(friendsId));
        if (facebookSdk == null || callback == null) {
            return;
        }
        // The gift is sent as a game request built from the dialog name, message, action type and
        // friend ids.
        facebookSdk.sendGameRequest(activity, dialogName, message, actionType, friendsId, new FacebookWrapper.LoginCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // Errors reach the caller with the wrapper's code and message.
                callback.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * Fetches invitable friends as a Bundle array. The context and config play no part beyond
     * logging.
     */
    @Override
    public void getInvitableFriendsInfo(final Context context,
                                        final PlatformInfo.PlatformConfig config,
                                        final SocialCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getInvitableFriendsInfo");
        if (facebookSdk == null || callback == null) {
            return;
        }

        facebookSdk.getInvitableFriends(new FacebookWrapper.LoginCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] data) {
                // The array is passed through as received, with no copy or filtering.
                callback.onSuccess(data);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }

    /**
     * Same pattern as getInvitableFriendsInfo, but for friends already in the game.
     */
    @Override
    public void getInGameFriendsInfo(final Context context,
                                     final PlatformInfo.PlatformConfig config,
                                     final SocialCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getInGameFriendsInfo");
        if (facebookSdk == null || callback == null) {
            return;
        }

        facebookSdk.getInGameFriends(new FacebookWrapper.LoginCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] data) {
                callback.onSuccess(data);
            }

            @Override
            public void onCancel() {
                // A cancel from the wrapper reaches the caller as onCancel.
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }
}
