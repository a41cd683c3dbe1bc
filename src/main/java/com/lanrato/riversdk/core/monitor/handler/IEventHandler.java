/*
 * Handler-side event contract that mirrors the monitor interface method for method, but has none
 * of its interceptor, ignore-set, play-id or game-version members. Parameter names differ, using
 * category, action, stage and presenter, while the types match.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;

/**
 * 埋点事件处理
 */
public interface IEventHandler {
    /**
     * Answers whether an event name was already reported, given the name alone.
     */
    boolean hasReportedEvent(String event);

    void trackAddServer(RoleData info);

    void trackAddServerFailed(RoleData info, int errorCode, String msg);

    void trackBindCallback(String type);

    void trackBindCallback(Map<String, Object> map);

    void trackCallBind(String type);

    void trackCallLogin(String type);

    void trackCallPurchase(PurchaseInfo info);

    void trackConcretePurchase(PurchaseInfo info, String type);

    /**
     * Four trackEvent overloads, from category only up to category, action and value map.
     */
    void trackEvent(String category, String action, Map<String, Object> value);

    void trackEvent(String category);

    void trackEvent(String category, String action);

    void trackEvent(String category, Map<String, Object> map);

    void trackFirstPurchase(PurchaseInfo info);

    void trackGameEvent(String trackType, String key, String value);

    void trackInitEnd();

    void trackInvite(SocialType socialType, String status);

    void trackLoginCallback(String loginType);

    /**
     * The stage text separates failures of one login type; the three-argument form has no stage.
     */
    void trackLoginFailed(UserType userType, String stage, int errCode, String msg);

    void trackLoginFailed(UserType userType, int errCode, String msg);

    void trackLoginCallback(Map<String, Object> map);

    /**
     * Same stage-plus-map pattern as trackPurchaseStatus, but for the login flow.
     */
    void trackLoginStatus(String stage, Map<String, Object> map);

    void trackLoginSuccess(Map<String, Object> map);

    void trackNDollars(float dollars);

    void trackNetErrorEvent(String category, String action, String req, String errorMsg);

    void trackNetWorkLoadTime(Map<String, Object> map);

    void trackPlayTime();

    void trackPurchaseFailed(PurchaseInfo info, Map<String, Object> mapEx);

    void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, int errorCode, String errorMsg);

    /**
     * Three purchase-failure forms: a detail map alone, a platform with code and message, or a
     * platform with a map.
     */
    void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, Map<String, Object> otherMap);

    void trackPurchaseStatus(String stage, Map<String, Object> map);

    void trackPurchaseSuccess(PurchaseInfo info);

    void trackRegisterFailed(int errorCode, String errorMsg);

    void trackSDKInit();

    void trackSDKRegister(UserType userType);

    void trackShare(SocialType socialType, String status);

    void trackShowPrivacy();

    /**
     * The presenter is typed Object, so any view or dialog can be passed.
     */
    void trackUIShow(Object presenter);

    void trackUseLoginCache(String evName, Map<String, Object> map);

    void trackUserActiveDays(int activeDays);

    void trackUserCenter(String action);

    /**
     * Pairs the presenter with the clicked View.
     */
    void trackViewClick(Object presenter, View view);

    void trackWebLoadError(String requestUrl, String desc, int errorCode);

    void trackWebLoadTime(Map<String, Object> map);
}
