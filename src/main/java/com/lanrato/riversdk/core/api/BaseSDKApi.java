/*
 * Declares the game-facing entry points of the SDK: lifecycle forwarding, initialization, login
 * per platform, purchases, pages, event reporting, sharing and account binding. Calls that end
 * with a result take an SDKCallback, which reports a code and a map of string fields. Calls that
 * open a page take a ShowViewCallback, which is told when the view appears and when it is
 * dismissed. Several operations come as overloads that accept either a Bundle or positional
 * values.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

// SDK对外接口，RiverSDKApi 与各渠道实现共用
public interface BaseSDKApi {
    /**
     * All nine lifecycle methods take the Activity the game runs in, and each matches the Activity
     * callback of the same name.
     */
    void onCreate(Activity mContext);
    void onNewIntent(Activity mContext, Intent intent);
    void onActivityResult(Activity mContext, int requestCode, int resultCode, Intent data);
    void onDestroy(Activity mContext);
    void onStart(Activity mContext);
    void onResume(Activity mContext);
    void onPause(Activity mContext);
    void onStop(Activity mContext);
    void onRestart(Activity mContext);
    /**
     * This single-argument form takes no callback, so its outcome is not reported to the caller.
     */
    void sqSDKInit(Activity context);
    void sqSDKInit(Activity context, SDKCallback callback);
    void sqSDKGuestLogin(Activity mContext, SDKCallback callback);
    void sqSDKGoogleLogin(Activity mContext, SDKCallback callback);
    void sqSDKFacebookLogin(Activity mContext, SDKCallback callback);
    void sqSDKFBInGameFriendInfo(Activity mContext, SDKCallback backInfo);
    /**
     * Returns the login state directly, without a callback.
     */
    boolean sqSDKhasLogin();
    void sqSDKAutoLogin(Activity mContext, SDKCallback callback);
    /**
     * Reporting the server comes in three forms: a bare server code, a server id with a name and a
     * role id, or a Bundle of extras.
     */
    void sqSDKReportServerCode(Activity mContext, String serverCode);
    void sqSDKPresentLoginView(Activity mContext, SDKCallback callback);
    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);
    void sqSDKPresentFacebookSocialCenter(Activity context, String fbPageUrl, String guestChat, String localQA);
    void sqSDKPresentNaverSDKMainView(Activity context);
    void sqSDKPresentOnlineChatView(Activity context);
    /**
     * Purchase has four overloads: a Bundle of fields; positional fields with a quantity; the same
     * fields plus a userId; or product, price, order, extra info and push info with no quantity.
     * In every positional form the amount or price is a String.
     */
    void sqSDKInAppPurchase(Activity activity, Bundle bundle, SDKCallback callback);
    void sqSDKInAppPurchase(Activity mContext, String productId, String itemName, String currency, String amount, String orderId, String productDesc, String serverId, int quantity, SDKCallback callback);
    void sqSDKInAppPurchase(Activity mContext, String productId, String itemName, String currency, String amount, String orderId, String productDesc, String serverId, String userId, int quantity, SDKCallback callback);
    void sqSDKPresentUserCenterView(Activity mContext, ShowViewCallback callback);
    void sqSDKOpenLink(Activity context, String link, ShowViewCallback callback);
    void sqSDKOpenWebFloatView(Activity activity, String title, String url, String extraInfo);
    void sqSDKPresentUserBindCenter(Activity context, ShowViewCallback callback);
    void sqSDKPresentFAQView(Activity context, ShowViewCallback callback);
    void sqSDKPresentLocalFAQView(Activity context, ShowViewCallback callback);
    void sqSDKExitGame(Activity context, SDKCallback exitGameCallback);
    /**
     * One form takes only the SKU list; the other also takes an int productType.
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback skuCallback);
    void sqSDKRequestGoogleSkuDetail(Activity activity, int productType, List<String> skuList, SDKCallback skuCallback);
    void sqSDKInAppPurchase(Activity activity, String productId, String productName, String price, String currency, String purchaseOrderId, String extraInfo, String pushInfo, SDKCallback purchaseCallback);
    void sqSDKReportServerCode(Activity activity, String serverId, String serverName, String roleId);
    void sqSDKReportServerCode(Activity activity, Bundle extras);
    /**
     * Google events take their extra data as a JSON string. Facebook events take a double value to
     * sum and their parameters as JSON.
     */
    void sqSDKReportGoogleEvent(Context context, String eventName, String eventNameExtraJson);
    void sqSDKReportFacebookEvent(Context context, String eventName, double valueToSum, String paramsJson);
    void sqSDKSetLocalLanguage(Activity activity, int language);
    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);
    void sqSDKGetDeepLinkData(Activity context, Intent intent, SDKCallback callback);
    /**
     * Takes a plain Context rather than an Activity, like the notice view and the two
     * event-reporting methods.
     */
    void sqSDKLogout(Context context, SDKCallback callback);
    void sqSDKSetGameVersion(String versionName);
    void sqSDKGetFirebaseToken(Activity context, SDKCallback callback);
    void sqSDKHuaweiLogin(Activity mContext, SDKCallback callback);
    void setScreenOrientation(int value);
    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);
    void sqSDKNaverLogin(Activity activity, SDKCallback callback);
    void sqSDKLineLogin(Activity activity, SDKCallback callback);
    void sqSDKInviteFBFriends(Activity activity, String gtitle, String gmessage, SDKCallback callback);
    /**
     * There are two sharing forms. One carries a GIF Uri, an image path or URL, a description and
     * tags; the other carries a title, content text and an image Uri.
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, Uri gifPathOrUrl, String imagePathOrUrl, String description, String tags, SDKCallback callback);
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String content, Uri imagePath, SDKCallback callback);
    /**
     * Binding and unbinding name the target platform by its UserType.
     */
    void sqSDKBindPlatform(Activity activity, UserType platform, SDKCallback callback);
    void sqSDKUnbindPlatform(Activity activity, UserType platform, SDKCallback unbindCallback);
    void sqSDKSetSwitchAccountCallback(SDKCallback switchAccountCallback);
    void sqSDKSetAccountBindCallback(SDKCallback accountBindCallback);
    void sqSDKOpenGameHelper(Activity context);
    void sqSDKTrackGameEvent(String eventName, String eventValueType, String eventValue);
}
