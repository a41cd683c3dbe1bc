/*
 * A singleton that routes social actions to per-platform handlers kept in two enum maps: link or
 * photo sharing, award sharing, Facebook login with a friend lookup, sharing to friends and
 * reading a deep link. The Facebook handler is built in the constructor and also supplies
 * socialProvider, which the friend lookup and shareToFriends use. Other platforms are added
 * through a single registerHandlers call. The share and login calls keep the handler they used, so
 * handleActivityResult can forward activity results to it and release can free it. Results go back
 * through SDKCallback.onResult as a code plus a map whose "msg" entry holds a localized text.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.auth.manager.AuthManager;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.platforms.FacebookShare;
import com.lanrato.riversdk.core.share.platforms.ShareChannel;
import com.lanrato.riversdk.core.share.purchase.ShareConfig;
import com.lanrato.riversdk.core.share.purchase.ShareOperator;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社交管理，分享、登录都统一放在里面
 */
public class SocialShareManager {

    private static final String TAG = "SocialShareManager";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a half-built instance.
     */
    private static volatile SocialShareManager instance;
    /**
     * Assigned only from the Facebook handler in initSocialHandlers.
     */
    private SocialAction socialProvider;
    private AuthManager authProvider;
    /**
     * Set by each successful share dispatch and overwritten by the next one, so only the most
     * recent handler receives activity results and release.
     */
    private ShareChannel currentHandler;
    private ShareOperator currentAwardHandler;
    /**
     * Makes registerHandlers take effect once: every later call is ignored, even if it passes
     * different maps.
     */
    private boolean initialized;

    // 处理简单的事件分享
    private EnumMap<SocialType, ShareChannel> socialHandlers = new EnumMap<SocialType, ShareChannel>(SocialType.class);
    // 处理不同的活动分享
    private EnumMap<SocialType, ShareOperator> awardHandlers = new EnumMap<SocialType, ShareOperator>(SocialType.class);

    private SocialShareManager() {
        initSocialHandlers();
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static SocialShareManager getInstance() {
        if(instance == null) {
            synchronized (SocialShareManager.class) {
                if(instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs from the constructor, so the FACEBOOK_TYPE entry and socialProvider exist before any
     * registration.
     */
    private void initSocialHandlers(){
        FacebookShare facebookShare = new FacebookShare();
        socialProvider = facebookShare.getPlatformShare();
        socialHandlers.put(SocialType.FACEBOOK_TYPE, facebookShare);
    }

    /**
     * 注册需要提供支持的分享平台，目前默认支持所有平台的事件分享,支持部分平台的活动分享
     */
    public void registerHandlers(EnumMap<SocialType, ShareChannel> shareHandlers,EnumMap<SocialType, ShareOperator> operatorHandlers) {
        if(!initialized) {
            for (SocialType key : shareHandlers.keySet()) {
                // The Facebook entry built in the constructor is kept. A map holding FACEBOOK_TYPE
                // and one other key adds only the other key.
                if(key != SocialType.FACEBOOK_TYPE) {//FACEBOOK放在自己的位置
                    socialHandlers.put(key, shareHandlers.get(key));
                }
            }

            // Award handlers are copied as given, Facebook included. Before registration this map
            // is empty.
            awardHandlers.putAll(operatorHandlers);

            initialized = true;
        }
    }

    /**
     * 分享照片或者连接
     */
    public void share(Activity activity, SocialType socialType,String message, String link, Uri imgUri, final SDKCallback callback) {
        ShareChannel currentShareProvider = socialHandlers.get(socialType);
        // An unregistered type throws instead of reporting through the callback.
        if(currentShareProvider == null) {
            throw new IllegalArgumentException("only support line,facebook,messenger,twitter and kakao.");
        }

        // A non-empty link takes priority. With both a link and an image, only the link is shared
        // and imgUri is ignored. With neither, the callback gets code 0 and currentHandler is left
        // as it was.
        if(StringUtils.isNotEmpty(link)) {
            currentHandler = currentShareProvider;
            currentShareProvider.shareLink(activity, message, link, callback);
        } else if(imgUri != null) {
            currentHandler = currentShareProvider;
            currentShareProvider.sharePhoto(activity, message, imgUri, callback);
        } else {
            notifyFailure(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
        }
    }

    /**
     * facebook授权登录同时获取好友信息
     */
    public void loginWithFacebook(Activity activity, final SDKCallback callback) {
        // Each call replaces any earlier AuthManager, so only the newest one is forwarded activity
        // results and released.
        authProvider = new AuthManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
        // The callbacks below use the application context rather than the activity.
        final Context appContext = activity.getApplicationContext();
        authProvider.setCallback(new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // A successful login does not report to the caller directly. It chains into the
                // friend lookup, and the caller gets a single result after that finishes.
                fetchFriendsInfo(appContext, bundle, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onError(int code, String msg, Map extra) {
                // Errors are reported as plain failures, and the extra map is dropped.
                onFailure(code, msg);
            }
        }).authorize(activity, 2);
    }

    private void fetchFriendsInfo(final Context context, final Bundle fbLoginBundle, final SDKCallback callback) {
        if(socialProvider != null) {
            // Friend lookup outcomes map onto the same callback as login: success builds the
            // combined result, failure passes its code through, and cancel reports -1.
            socialProvider.getInGameFriends(context, new SocialCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] friendsBundle) {
                    buildFriendsResult(context, fbLoginBundle, friendsBundle, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    notifyFailure(code, msg, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(context, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    onFailure(code, msg);
                }
            });
        }
    }

    /**
     * 分享获取奖励
     */
    public void shareImageWithAward(Activity activity, ShareConfig shareConfig, ShareAwardInfo awardInfo, SocialType socialType, Uri imgUri, SDKCallback callback) {
        // An unsupported type throws. A supported type with no registered award handler makes no
        // call and leaves currentAwardHandler unchanged.
        if(shareConfig.isSupported(socialType)) {
            ShareOperator awardShareProvider = awardHandlers.get(socialType);
            if(awardShareProvider != null) {
                currentAwardHandler = awardShareProvider;
                awardShareProvider.share(activity, shareConfig, awardInfo, imgUri, callback);
            }
        } else {
            throw new IllegalArgumentException("the social type "+socialType+" is not supported to shareImageWithAward");
        }
    }

    // 构建好友信息结果到客户端
    private void buildFriendsResult(Context context, Bundle loginBundle, Bundle[] bundles, SDKCallback callback) {
        // Login fields are copied under fixed keys, with the bundle's "name" stored as "fb_name".
        // A missing bundle key leaves a null value in the map.
        Map<String, String> result = new HashMap<String, String>();
        result.put("fbid", loginBundle.getString("fbid"));
        result.put("accessToken", loginBundle.getString("accessToken"));
        result.put("picture", loginBundle.getString("picture"));
        result.put("fb_name", loginBundle.getString("name"));
        // Both branches report code 1. With friends, "friendsInfo" holds a JSON array of Friend
        // objects. With a null or empty array, only the login fields and an "empty" message are
        // returned.
        if(bundles!=null && bundles.length>0) {
            List<Friend> friendList = new ArrayList<Friend>();
            for(Bundle bundle : bundles) {
                Friend friend = new Friend();
                friend.setToken(bundle.getString("inviteToken"));
                friend.setName(bundle.getString("name"));
                friend.setPicture(bundle.getString("picture"));
                friend.setFbId(bundle.getString("fbid"));

                friendList.add(friend);
            }
            result.put("friendsInfo", GsonUtils.getGson().toJson(friendList));
            result.put("msg", ResourceUtils.getString(context, "r1_sdk_get_fb_friendinfo_success"));
            callback.onResult(1, result);
        }else{
            result.put("msg", ResourceUtils.getString(context, "r1_sdk_fb_friendinfo_empty"));
            callback.onResult(1, result);
        }
    }

    /**
     * 获取深度链接，解析深度链接
     */
    public void handleDeepLink(Activity activity, Intent intent,final ResultCallback3<Map<String, String>> callback){
        // A null intent fails with code 0 before any parsing.
        if(intent==null) {
            callback.onFailure(0, ResourceUtils.getString(activity,"r1_get_deeplink_fail"));
            return;
        }
        Uri targetUrl = intent.getData();
        // When the intent carries no data, the stored deep-link URL from UserInformation is used
        // instead.
        if(targetUrl==null) targetUrl = Uri.parse(UserInformation.getInstance().getDeeplinkUrl());
        if (targetUrl != null) {
            Map<String, String> val = new HashMap<String, String>();
            val.put("msg", ResourceUtils.getString(activity,"r1_get_deepklink_success"));
            val.put("deeplink_url",targetUrl.toString());
            callback.onSuccess(1, val);
        } else {
            callback.onFailure(0, ResourceUtils.getString(activity,"r1_get_deeplink_fail"));
        }
    }

    /**
     * 分享到朋友
     */
    public void shareToFriends(Activity activity,String title,String message,SDKCallback callback){
        final Context appContext = activity.getApplicationContext();
        // Unlike share, this call sets neither currentHandler nor authProvider. It relies on
        // socialProvider from the constructor.
        socialProvider.shareMedia(activity, message, title, null, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> val = new HashMap<String, String>();
                val.put("msg", ResourceUtils.getString(appContext,"r1_social_share_success"));
                // "friendsId" is added only when the list is non-empty, as a JSON string. For
                // example, ids a and b become ["a","b"].
                ArrayList<String> friendsId = bundle.getStringArrayList("friendsId");
                if(friendsId!=null && friendsId.size()>0) {
                    val.put("friendsId", GsonUtils.getGson().toJson(friendsId));
                }
                callback.onResult(1, val);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                notifyFailure(errorCode, errMsg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onError(int errorCode, String errMsg, Map<String, Object> bundle) {
                onFailure(errorCode, errMsg);
            }
        });
    }

    /**
     * Cancellation always reports code -1 with the localized "user cancel" text in "msg".
     */
    private void notifyCancel(Context context, SDKCallback callback) {
        String msg = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> result = new HashMap<String, String>();
        result.put("msg", msg);
        callback.onResult(-1, result);
    }

    /**
     * The provider's code and message are passed through unchanged, so msg may be null if the
     * provider gave none.
     */
    private void notifyFailure(int code, String msg, SDKCallback callback) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("msg", msg);
        callback.onResult(code, result);
    }

    /**
     * 释放资源
     */
    public void release(Context context) {
        // Each handler is released and then cleared. Later handleActivityResult calls skip it
        // until a new login or share sets it again.
        if(authProvider != null) {
            authProvider.release(context);
            authProvider = null;
        }
        if(currentHandler != null) {
            currentHandler.release(context);
            currentHandler = null;
        }
        if(currentAwardHandler != null) {
            currentAwardHandler.release(context);
            currentAwardHandler = null;
        }
    }

    /**
     * 处理回调事件
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // Every handler still held receives every result, whatever the requestCode, so each one
        // must tell its own request codes apart.
        if(authProvider != null) {
            authProvider.onActivityResult(activity, requestCode, resultCode, data);
        }
        if(currentHandler != null) {
            currentHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
        if(currentAwardHandler != null) {
            currentAwardHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
