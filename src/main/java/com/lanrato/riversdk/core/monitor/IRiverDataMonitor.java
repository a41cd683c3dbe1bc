/*
 * Public tracking contract through which login, register, bind, purchase, share, invite, UI, web
 * and network events are reported. It carries the same event methods as IEventHandler, and adds
 * five members that interface lacks: the network interceptor, the UI-show ignore set, the play id,
 * and the game version getter and setter. Arguments are passed as plain values, maps,
 * PurchaseInfo, RoleData or SocialType, so callers need no handler type.
 */
package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;

import java.util.Map;
import java.util.Set;

/**
 * 数据监控对外接口
 */
public interface IRiverDataMonitor {
    boolean hasReportedEvent(String eventName);

    /**
     * Four trackEvent overloads differ only in which of type, name and data map are supplied.
     */
    void trackEvent(String eventName);

    void trackEvent(String type, String name);

    void trackEvent(String name, Map<String, Object> data);

    void trackEvent(String type, String name, Map<String, Object> data);

    void trackGameEvent(String eventType, String eventName, String eventValue);

    void trackPlayTime();

    void trackSDKRegister(UserType userType);

    void trackRegisterFailed(int error, String result);

    void trackLoginFailed(UserType userType, int error, String result);

    /**
     * Same as the three-argument form, plus an extra text value.
     */
    void trackLoginFailed(UserType userType, String extra, int error, String result);

    void trackLoginCallback(String result);

    /**
     * Map-based form, for when the callback details are already gathered as key/value pairs.
     */
    void trackLoginCallback(Map<String, Object> callbackData);

    void trackCallLogin(String loginType);

    void trackUseLoginCache(String status, Map<String, Object> callbackData);

    void trackCallBind(String cppName);

    void trackBindCallback(String cppName);

    void trackBindCallback(Map<String,Object> callbackData);

    void trackWebLoadError(String requestUrl, String desc, int errorCode);

    void trackUserActiveDays(int activeDays);

    void trackShare(SocialType socialType, String status);

    void trackInvite(SocialType socialType, String status);

    void trackUserCenter(String action);

    void trackInitEnd();

    void trackPurchaseSuccess(PurchaseInfo purchase);

    void trackPurchaseFailed(PurchaseInfo purchase, Map<String, Object> callbackData);

    /**
     * Two platform-specific failure forms: one takes an error code and message, the other a free
     * map of details.
     */
    void trackPurchaseFailed(PurchaseInfo purchase, PlatformInfo.Platform platform, int errorCode, String message);

    void trackPurchaseFailed(PurchaseInfo purchase, PlatformInfo.Platform platform, Map<String, Object> callbackData);

    void trackPurchaseStatus(String statusEvent, Map<String, Object> purchase);

    void trackLoginStatus(String statusEvent, Map<String, Object> logInfo);

    void trackLoginSuccess(Map<String, Object> logInfo);

    void trackViewClick(Object obj, View view);

    /**
     * Takes a plain Object; BaseDialog.show passes the dialog itself on every show.
     */
    void trackUIShow(Object view);

    /**
     * Takes a float amount in dollars.
     */
    void trackNDollars(float dollars);

    void trackWebLoadTime(Map<String, Object> data);

    void trackNetWorkLoadTime(Map<String, Object> data);

    void trackShowPrivacy();

    void trackNetErrorEvent(String category, String action, String req, String errorMsg);

    void trackSDKInit();

    void trackFirstPurchase(PurchaseInfo purchase);

    void trackCallPurchase(PurchaseInfo purchase);

    void trackConcretePurchase(PurchaseInfo purchase, String cppName);

    /**
     * Each added interceptor is consulted with a URL before network load-time data is reported.
     */
    void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor);

    /**
     * Takes a Set even though its name ends in List.
     */
    void addIgoreUIShowList(Set<String> ignoreUIShowSet);

    /**
     * The play id is read-only here, while the game version has both a getter and a setter.
     */
    String getPlayId();

    String getGameVersion();

    void setGameVersion(String gameVersion);

    /**
     * Both server events take the role as RoleData; the failure form adds an error code and
     * message.
     */
    void trackAddServer(RoleData roleData);

    void trackAddServerFailed(RoleData roleData, int errorCode, String message);
}
