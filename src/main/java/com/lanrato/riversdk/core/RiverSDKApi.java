/*
 * Serves as the single entry point the game calls. A lazily built singleton picks one platform
 * implementation by the PTCODE string resource and forwards each lifecycle and SDK call to it.
 * Login, bind, purchase, share, invite and server-report calls are also reported to
 * RiverDataMonitor when they start. Most of them are reported again, through a wrapping
 * SDKCallback, when the platform returns a result, and a status of 1 counts as success. When the
 * registry yields no implementation, every forwarding method does nothing and sqSDKhasLogin
 * answers false.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackProxy;
import com.lanrato.riversdk.core.api.BaseSDKApi;
import com.lanrato.riversdk.core.api.BaseApiImpl;
import com.lanrato.riversdk.core.debug.DebugTipSwitch;
import com.lanrato.riversdk.core.sdkapi.SdkRegistry;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 对外API的实现
public class RiverSDKApi implements BaseSDKApi {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads; it stays null until the first getInstance call.
     */
    private static volatile RiverSDKApi instance;
    /**
     * Static and written only by the constructor, which runs at most once, so it holds the one
     * platform implementation for the process. If the registry returned null for the platform
     * code, every forwarding method below turns into a no-op.
     */
    private static BaseSDKApi mBaseApiImpl;

    /**
     * The registry result is not checked here; each public method checks it before use instead.
     */
    private RiverSDKApi(String platform) {
        mBaseApiImpl = SdkRegistry.createSdkApi(platform);
    }

    /**
     * The platform argument only matters on the very first call of either getInstance overload.
     * Once the singleton exists it is returned unchanged and any later platform code is ignored.
     */
    @Deprecated
    public static RiverSDKApi getInstance(String platform) {
        // The first check without the lock keeps the common path cheap. The second check inside
        // the lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi(platform);
                }
            }
        }
        return instance;
    }

    public static RiverSDKApi getInstance() {
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    // The platform code is read from resources only at creation time, so the
                    // context from RiverSDKApplicationProxy is needed at this first call.
                    instance = new RiverSDKApi(getPlatform());
                }
            }
        }
        return instance;
    }

    private static String getPlatform() {
        // The string resource named PTCODE is the value SdkRegistry receives to choose the
        // implementation.
        return ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "PTCODE");
    }


    /**
     * The lifecycle hooks from here through onRestart each forward the matching Activity event
     * unchanged, guarded only against a missing implementation.
     */
    @Override
    public void onCreate(Activity mContext) {
        if (mBaseApiImpl != null) mBaseApiImpl.onCreate(mContext);
    }

    @Override
    public void onNewIntent(Activity mContext, Intent intent) {
        if (mBaseApiImpl != null) mBaseApiImpl.onNewIntent(mContext, intent);
    }

    @Override
    public void onActivityResult(Activity mContext, int requestCode, int resultCode, Intent data) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.onActivityResult(mContext, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity mContext) {
        if (mBaseApiImpl != null) mBaseApiImpl.onDestroy(mContext);
    }

    @Override
    public void onStart(Activity mContext) {
        if (mBaseApiImpl != null) mBaseApiImpl.onStart(mContext);
    }

    @Override
    public void onResume(Activity mContext) {
        if (mBaseApiImpl != null) mBaseApiImpl.onResume(mContext);
    }

    @Override
    public void onPause(Activity mContext) {
        if (mBaseApiImpl != null) mBaseApiImpl.onPause(mContext);

    }

    @Override
    public void onStop(Activity mContext) {
        if (mBaseApiImpl != null) mBaseApiImpl.onStop(mContext);
    }

    @Override
    public void onRestart(Activity mContext) {
        if (mBaseApiImpl != null) mBaseApiImpl.onRestart(mContext);

    }

    /**
     * The choice is made per wrap, not once. If the debug switch is on at that moment, the
     * callback is wrapped in SDKCallbackProxy with the activity; otherwise the same callback
     * object comes back. Only the login and bind wrappers route through here.
     */
    public SDKCallback getSDKCallbackProxy(Activity activity, final SDKCallback callback) {
        boolean enableDebug = DebugTipSwitch.isEnabled();
        if (enableDebug) {
            return new SDKCallbackProxy(callback, activity);
        } else {
            return callback;
        }
    }

    /**
     * The type label given here matches the one the caller passed to trackCallLogin, so the start
     * and result events share a label. The tracking callback is the one handed to the debug proxy,
     * so with debugging on the proxy sits outermost.
     */
    private SDKCallback wrapLoginSDKCallback(final Activity activity, final String type, final SDKCallback callback) {
        return getSDKCallbackProxy(activity, new SDKCallback() {
            @Override
            public void onResult(final int suc, final Map<String, String> backInfo) {
                // Any status other than 1 skips the success event but still reaches the callback
                // report below.
                if (suc == 1) {
                    HashMap<String, Object> loginInfo = new HashMap<>();
                    RiverDataMonitor.getInstance().trackLoginSuccess(loginInfo);
                }

                // userType and msg are read from backInfo, so backInfo must be non-null here; a
                // missing key just stores null. Example: a Google login failing with suc 0 and msg
                // set is tracked with type google, statusCode 0 and that msg.
                Map<String, Object> monitorParam = new HashMap<>();
                monitorParam.put("type", type);
                monitorParam.put("userType", backInfo.get("userType"));
                monitorParam.put("statusCode", suc);
                monitorParam.put("msg", backInfo.get("msg"));
                RiverDataMonitor.getInstance().trackLoginCallback(monitorParam);

                // The caller is notified last, after both tracking events, with the same status
                // and map the platform sent.
                callback.onResult(suc, backInfo);
            }
        });
    }

    /**
     * Unlike login, the caller's callback runs first and the share success is tracked afterwards
     * with flag 1, pairing the flag 0 sent at start. If the caller's callback throws, the success
     * event is not sent. This wrapper does not pass through the debug proxy.
     */
    private SDKCallback wrapShareSDKCallback(final SocialType type, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int suc, Map<String, String> backInfo) {
                callback.onResult(suc, backInfo);
                if (suc == 1) {
                    RiverDataMonitor.getInstance().trackShare(type, "1");
                }
            }
        };
    }

    /**
     * Same order as the share wrapper: the caller runs first, then status 1 tracks an invite
     * success with flag 1.
     */
    private SDKCallback wrapInviteSDKCallback(final SocialType type, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int suc, Map<String, String> backInfo) {
                callback.onResult(suc, backInfo);
                if (suc == 1) {
                    RiverDataMonitor.getInstance().trackInvite(type, "1");
                }
            }
        };
    }

    /**
     * Tracks success with the PurchaseInfo built when the purchase started, so the start and
     * success events describe the same order data. The caller hears the result only after that
     * tracking.
     */
    private SDKCallback wrapPurchaseSDKCallback(Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int suc, Map<String, String> backInfo) {
                if (suc == 1) {
                    RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo);
                }

                callback.onResult(suc, backInfo);
            }
        };
    }

    /**
     * Every bind result is reported, successful or not, with the bind label, userType, status and
     * msg, before the caller is notified. Like login, it goes through the debug proxy and needs a
     * non-null backInfo.
     */
    private SDKCallback wrapBindSDKCallback(Activity activity, final String bindType, final SDKCallback callback) {
        return getSDKCallbackProxy(activity, new SDKCallback() {
            @Override
            public void onResult(int suc, Map<String, String> backInfo) {
                Map<String, Object> monitorParam = new HashMap<>();
                monitorParam.put("type", bindType);
                monitorParam.put("userType", backInfo.get("userType"));
                monitorParam.put("statusCode", suc);
                monitorParam.put("msg", backInfo.get("msg"));
                RiverDataMonitor.getInstance().trackBindCallback(monitorParam);
                callback.onResult(suc, backInfo);
            }
        });
    }

    @Override
    public void sqSDKInit(Activity context) {
        // The debug tip is requested before initialisation, and only when an implementation
        // exists; otherwise neither happens.
        if (mBaseApiImpl != null) {
            DebugTipSwitch.showTip(context);
            mBaseApiImpl.sqSDKInit(context);
        }
    }

    @Override
    public void sqSDKInit(Activity context, SDKCallback callback) {
        // Same as the overload above; the init callback is passed straight through, neither
        // wrapped nor tracked.
        if (mBaseApiImpl != null) {
            DebugTipSwitch.showTip(context);
            mBaseApiImpl.sqSDKInit(context, callback);
        }
    }

    @Override
    public void sqSDKGuestLogin(Activity mContext, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // The call event is sent before the platform starts the login, so a login that never
            // reports back still leaves this guest entry.
            RiverDataMonitor.getInstance().trackCallLogin("guest");
            mBaseApiImpl.sqSDKGuestLogin(mContext, wrapLoginSDKCallback(mContext, "guest", callback));
        }

    }

    @Override
    public void sqSDKGoogleLogin(Activity mContext, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("google");
            mBaseApiImpl.sqSDKGoogleLogin(mContext, wrapLoginSDKCallback(mContext, "google", callback));
        }
    }

    @Override
    public void sqSDKFacebookLogin(Activity mContext, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("facebook");
            mBaseApiImpl.sqSDKFacebookLogin(mContext, wrapLoginSDKCallback(mContext, "facebook", callback));
        }
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity mContext, SDKCallback backInfo) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKFBInGameFriendInfo(mContext, backInfo);
    }

    @Override
    public boolean sqSDKhasLogin() {
        // Without an implementation the answer is false rather than an exception.
        if (mBaseApiImpl != null) return mBaseApiImpl.sqSDKhasLogin();
        return false;
    }

    @Override
    public void sqSDKAutoLogin(Activity mContext, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // Auto login is tracked under the label auto_login both here and in the wrapped
            // result.
            RiverDataMonitor.getInstance().trackCallLogin("auto_login");
            mBaseApiImpl.sqSDKAutoLogin(mContext, wrapLoginSDKCallback(mContext, "auto_login", callback));
        }
    }

    @Deprecated
    @Override
    public void sqSDKReportServerCode(Activity mContext, String serverCode) {
        // This deprecated overload sends no server event, unlike the other two report overloads.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKReportServerCode(mContext, serverCode);
    }

    @Override
    public void sqSDKPresentLoginView(Activity mContext, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // A login started from the login view is labelled login_view, whatever method the user
            // then picks inside it.
            RiverDataMonitor.getInstance().trackCallLogin("login_view");
            mBaseApiImpl.sqSDKPresentLoginView(mContext, wrapLoginSDKCallback(mContext, "login_view", callback));
        }
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentNoticeView(context, callback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity context, String fbPageUrl, String guestChat, String localQA) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKPresentFacebookSocialCenter(context, fbPageUrl, guestChat, localQA);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity context) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentNaverSDKMainView(context);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity context) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentOnlineChatView(context);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle bundle, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // The cast assumes the registry returned a BaseApiImpl; any other BaseSDKApi would
            // throw ClassCastException here. The Bundle is converted once, and that PurchaseInfo
            // serves both the start event and the success event.
            PurchaseInfo purchaseInfo = ((BaseApiImpl) mBaseApiImpl).convertPurchaseInfo(bundle);
            RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
            mBaseApiImpl.sqSDKInAppPurchase(activity, bundle, wrapPurchaseSDKCallback(activity, purchaseInfo, callback));
        }
    }

    @Deprecated
    @Override
    public void sqSDKInAppPurchase(Activity mContext, String productId, String itemName, String currency,
                                   String amount, String orderId, String productDesc, String serverId, int quantity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // The PurchaseInfo is built from the same arguments sent to the platform, so the
            // tracked data matches the request.
            PurchaseInfo purchaseInfo = new PurchaseInfo(productId, itemName, currency, amount, orderId, productDesc, serverId, quantity);
            RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
            mBaseApiImpl.sqSDKInAppPurchase(mContext, productId, itemName, currency, amount, orderId, productDesc, serverId,
                    quantity, wrapPurchaseSDKCallback(mContext, purchaseInfo, callback));
        }
    }

    @Deprecated
    @Override
    public void sqSDKInAppPurchase(Activity mContext, String productId, String itemName, String currency,
                                   String amount, String orderId, String productDesc, String serverId, String userId,
                                   int quantity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // Same as the overload above, except that userId is also carried into the tracked
            // PurchaseInfo.
            PurchaseInfo purchaseInfo = new PurchaseInfo(productId, itemName, currency, amount, orderId, productDesc, serverId, userId, quantity);
            RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
            mBaseApiImpl.sqSDKInAppPurchase(mContext, productId, itemName, currency, amount, orderId, productDesc, serverId, userId,
                    quantity, wrapPurchaseSDKCallback(mContext, purchaseInfo, callback));
        }
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity mContext, ShowViewCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentUserCenterView(mContext, callback);
    }

    @Override
    public void sqSDKOpenLink(Activity context, String link, ShowViewCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKOpenLink(context, link, callback);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String title, String url, String extraInfo) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKOpenWebFloatView(activity, title, url, extraInfo);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity context, ShowViewCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentUserBindCenter(context, callback);

    }

    @Override
    public void sqSDKPresentFAQView(Activity context, ShowViewCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentFAQView(context, callback);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity context, ShowViewCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentLocalFAQView(context, callback);
    }

    @Override
    public void sqSDKExitGame(Activity context, SDKCallback exitGameCallback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKExitGame(context, exitGameCallback);
    }

    @Deprecated
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback skuCallback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, skuList, skuCallback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int productType, List<String> skuList, SDKCallback skuCallback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, productType, skuList, skuCallback);
    }

    @Deprecated
    @Override
    public void sqSDKInAppPurchase(Activity activity, String productId, String productName, String price,
                                   String currency, String purchaseOrderId, String extraInfo, String pushInfo,
                                   SDKCallback purchaseCallback) {
        if (mBaseApiImpl != null) {
            PurchaseInfo purchaseInfo = new PurchaseInfo(productId,productName,price,currency,purchaseOrderId,extraInfo,pushInfo);
            RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
            // The caller's callback is handed over unwrapped, so this overload records only the
            // start of the purchase, not its success.
            mBaseApiImpl.sqSDKInAppPurchase(activity, productId, productName, price, currency, purchaseOrderId, extraInfo, pushInfo, purchaseCallback);
        }
    }

    @Deprecated
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverId, String serverName, String roleId) {
        if (mBaseApiImpl != null) {
            RoleData roleData = new RoleData(serverId, serverName, roleId);
            // The three values are packed into a RoleData and tracked as an added server before
            // the call is forwarded.
            RiverDataMonitor.getInstance().trackAddServer(roleData);

            mBaseApiImpl.sqSDKReportServerCode(activity, serverId, serverName, roleId);
        }
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle extras) {
        if (mBaseApiImpl != null) {
            // Uses the same BaseApiImpl cast as the Bundle purchase. The Bundle is converted only
            // for tracking, and the platform receives the original Bundle.
            RoleData roleData = ((BaseApiImpl) mBaseApiImpl).convertRoleData(extras);
            RiverDataMonitor.getInstance().trackAddServer(roleData);
            mBaseApiImpl.sqSDKReportServerCode(activity, extras);
        }
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventNameExtraJson) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKReportGoogleEvent(context, eventName, eventNameExtraJson);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double valueToSum, String paramsJson) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKReportFacebookEvent(context, eventName, valueToSum, paramsJson);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        // The language int is passed through unchanged; this class gives it no meaning.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKSetLocalLanguage(activity, language);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKSetAdChannelDataCallback(activity, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity context, Intent intent, SDKCallback callback) {
        // The deep-link intent and callback go straight to the platform, with no tracking or
        // wrapping.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKGetDeepLinkData(context, intent, callback);
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        // Logout is forwarded without any tracking, unlike the login calls.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKLogout(context, callback);
    }

    @Override
    public void sqSDKSetGameVersion(String versionName) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKSetGameVersion(versionName);
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity context, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKGetFirebaseToken(context, callback);
    }

    @Override
    public void sqSDKHuaweiLogin(Activity mContext, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("huawei");
            // Huawei login follows the same pattern as the other logins: a call event labelled
            // huawei, then the wrapped result.
            mBaseApiImpl.sqSDKHuaweiLogin(mContext, wrapLoginSDKCallback(mContext, "huawei", callback));
        }
    }

    @Override
    public void setScreenOrientation(int value) {
        // Orientation is forwarded without an Activity, so it takes effect whenever the platform
        // reads it.
        if (mBaseApiImpl != null) mBaseApiImpl.setScreenOrientation(value);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("twitter");
            mBaseApiImpl.sqSDKTwitterLogin(activity, wrapLoginSDKCallback(activity, "twitter", callback));
        }
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("naver");
            mBaseApiImpl.sqSDKNaverLogin(activity, wrapLoginSDKCallback(activity, "naver", callback));
        }
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("line");
            mBaseApiImpl.sqSDKLineLogin(activity, wrapLoginSDKCallback(activity, "line", callback));
        }
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String gtitle, String gmessage, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // The invite start is tracked with flag 0 and always as Facebook, the same type the
            // result wrapper uses for flag 1.
            RiverDataMonitor.getInstance().trackInvite(SocialType.FACEBOOK_TYPE, "0");
            mBaseApiImpl.sqSDKInviteFBFriends(activity, gtitle, gmessage, wrapInviteSDKCallback(SocialType.FACEBOOK_TYPE, callback));
        }
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, Uri gifPathOrUrl, String imagePathOrUrl, String description, String tags, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // The share start is tracked with flag 0 for the chosen social type before the
            // platform is called.
            RiverDataMonitor.getInstance().trackShare(socialType, "0");
            mBaseApiImpl.sqSDKShareToSocialAPP(activity, socialType, title, gifPathOrUrl, imagePathOrUrl, description, tags, wrapShareSDKCallback(socialType, callback));
        }
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String content, Uri imagePath, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackShare(socialType, "0");
            // This overload tracks and wraps exactly like the one above; only the share arguments
            // differ.
            mBaseApiImpl.sqSDKShareToSocialAPP(activity, socialType, title, content, imagePath, wrapShareSDKCallback(socialType, callback));
        }
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType platform, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // CallLoginType.get maps the UserType to the label used by both the call event and the
            // bind result event. It is evaluated twice, once for each event.
            RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(platform));
            mBaseApiImpl.sqSDKBindPlatform(activity, platform, wrapBindSDKCallback(activity, CallLoginType.get(platform), callback));
        }
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType platform, SDKCallback unbindCallback) {
        // Unbinding is neither tracked nor wrapped; the callback goes straight to the platform.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKUnbindPlatform(activity, platform, unbindCallback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback switchAccountCallback) {
        // Callbacks set here and in sqSDKSetAccountBindCallback are passed on as is, without the
        // debug proxy or any tracking.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKSetSwitchAccountCallback(switchAccountCallback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback accountBindCallback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKSetAccountBindCallback(accountBindCallback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity context) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKOpenGameHelper(context);
    }

    @Override
    public void sqSDKTrackGameEvent(String eventName, String eventValueType, String eventValue) {
        // Game events go straight to the platform; nothing here reports them to RiverDataMonitor.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKTrackGameEvent(eventName, eventValueType, eventValue);
    }
}
