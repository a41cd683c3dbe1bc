/*
 * Turns SDK lifecycle, login, purchase, social, UI and network callbacks into analytics events.
 * Most public methods build a map, usually from TrackEventUtil.getSuitableMap, and fill fields
 * such as eventCode, flowId, stageId, type, errorCode and msg. They then call trackEvent(category,
 * action, map), which nests that map under the action key and passes it to RiverUnionAnalytics.
 * Game events and a few milestone events skip that path and go to one provider at a time through
 * RiverSingleAnalytics, with an AnalyticsProvider and an event index. A static URL set, shared by
 * all instances, filters network-timing events, and the constructor's Context is used for the
 * reported-event lookup and for device info.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.analytics.RiverSingleAnalytics;
import com.lanrato.riversdk.analytics.RiverUnionAnalytics;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.EventCodeHelper;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.core.monitor.utils.DeviceInfoReporter;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TrackEventHandler implements IEventHandler {
    public static final String TAG = "TrackEventHandler";

    /**
     * Context kept from construction; it is read only by hasReportedEvent and trackSDKInit.
     */
    private Context mContext;

    // http请求url集合过滤上报。进入该集合的url将直接忽略，不会上报分析
    private static Set<String> URL_BLACK_LIST = new HashSet<String>();

    public TrackEventHandler(Context context) {
        this.mContext = context ;
    }

    /**
     * 加入黑名单的url不做上报
     */
    public static void addBlackListUrl(String url) {
        // Null or empty urls are dropped, and duplicates collapse in the set. The set is static,
        // so a url added through any instance silences trackNetWorkLoadTime for every instance.
        // Matching is by exact string equality.
        if (!TextUtils.isEmpty(url)) {
            URL_BLACK_LIST.add(url);
        }
    }

    private static void addFlowId(String flowType, Map<String, Object> map) {
        // Adds flowId only when FlowTrackManager currently holds a flow of this type. Otherwise
        // the key is simply absent, so the same event can be emitted with or without a flowId.
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack(flowType);
        if (null != flowTrack){
            map.put("flowId", flowTrack.getFlowId());
        }
    }

    private static void addStageId(String flowType, String stage, Map<String, Object> map) {
        // Whatever StageIdFinder returns for the flow and stage pair is stored as a string, so
        // stageId is always a String value in the payload.
        map.put("stageId", String.valueOf(StageIdFinder.getInstance().getStageId(flowType, stage)));
    }

    /**
     * 校验事件是否已经上报
     */
    @Override
    public boolean hasReportedEvent(String event){
        // Delegates to EventDao with the Context given at construction, so the answer depends on
        // what EventDao has stored for that context.
        return EventDao.getInstance().hasReportedEvent(mContext, event);
    }

    @Override
    public void trackAddServer(RoleData info){
        // A null RoleData sends nothing. Otherwise the role params and eventCode are nested, for
        // example category custom_sdk_func with payload {"add_server": {role params...,
        // "eventCode": ...}}.
        if (info != null) {
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            TrackEventUtil.addRoleDataParams(info, map);
            map.put("eventCode", EventCodeHelper.getEventCode("add_server"));
            trackEvent("custom_sdk_func", "add_server", map);
        }
    }

    @Override
    public void trackAddServerFailed(RoleData info, int errorCode, String msg){
        if (info != null) {
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            TrackEventUtil.addRoleDataParams(info, map);
            map.put("errorCode", String.valueOf(errorCode));
            map.put("msg", msg);
            // handleMsg runs after msg and errorCode are inserted so that it sees them. errorCode
            // is stored as a string here.
            TrackEventUtil.handleMsg(map);
            trackEvent("custom_sdk_failed", "add_server", map);
        }
    }

    @Override
    public void trackBindCallback(String type) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("type", type);
        map.put("eventCode", EventCodeHelper.getEventCode("login_callback"));
        trackEvent("custom_sdk_func", "bind_callback", map);
    }

    @Override
    public void trackBindCallback(Map<String, Object> map) {
        // The caller's map is sent as the nested payload unchanged; no eventCode or flowId is
        // added on this path.
        trackEvent("custom_sdk_func", "bind_callback", map);
    }

    @Override
    public void trackCallBind(String type) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("type", type);
        trackEvent("custom_sdk_func", "call_bind", map);
    }

    @Override
    public void trackCallLogin(String type) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("type", type);
        map.put("eventCode", EventCodeHelper.getEventCode("call_login"));
        // flowId is attached only if a login flow is active, which links call_login to later login
        // events that carry the same flowId.
        addFlowId("login", map);
        trackEvent("custom_sdk_func", "call_login", map);
    }

    @Override
    public void trackCallPurchase(PurchaseInfo info){
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        TrackEventUtil.addPurchaseParams(info, map);
        map.put("eventCode",  EventCodeHelper.getEventCode("purchase"));
        trackEvent("custom_sdk_func", "purchase", map);
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo info, String type) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        TrackEventUtil.addPurchaseParams(info, map);
        map.put("type", type);
        // Only the exact type "third_part" becomes the action name. Any other type, including
        // null, is reported under the action "store".
        if ("third_part".equals(type)) {
            trackEvent("custom_sdk_func", type, map);
        } else {
            trackEvent("custom_sdk_func", "store", map);
        }
    }

    @Override
    public void trackEvent(String category, String action, Map<String, Object> value){
        // Every categorised event is wrapped one level deep. For example, ("custom_sdk_func",
        // "init_end", {eventCode: X}) reaches RiverUnionAnalytics as category custom_sdk_func with
        // {"init_end": {eventCode: X}}. The inner map is inserted as the same object the caller
        // passed.
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(action, value);
        RiverUnionAnalytics.getInstance().trackEvent(category, map);
    }

    @Override
    public void trackEvent(String category) {
        // Sends only the category, with an empty top-level payload.
        RiverUnionAnalytics.getInstance().trackEvent(category, new HashMap<String, Object>());
    }

    @Override
    public void trackEvent(String category, String action) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        // The action key is present but maps to an empty nested map.
        map.put(action, new HashMap<String, Object>());
        RiverUnionAnalytics.getInstance().trackEvent(category, map);
    }

    @Override
    public void trackEvent(String category, Map<String, Object> map) {
        // No wrapping here: the given map becomes the top-level payload itself, unlike the
        // three-argument overload.
        RiverUnionAnalytics.getInstance().trackEvent(category, map);
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo info){
        // A null PurchaseInfo sends nothing. Otherwise first_purchase goes to the FIREBASE
        // provider with a null parameter map and index 0.
        if (null != info) {
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            map.put("productId", info.getProductId());
            trackFirebaseEvent("first_purchase", null, 0);
        }
    }

    @Override
    public void trackGameEvent(String trackType, String key, String value) {
        // Only the exact type custom_loss goes to trackCustomLossEvent; every other type,
        // including null, goes to trackOtherGameEvent. In both cases trackType becomes the
        // provider action.
        if ("custom_loss".equals(trackType)) {
            trackCustomLossEvent(trackType, key, value);
        } else {
            trackOtherGameEvent(trackType, key, value);
        }
    }

    @Override
    public void trackInitEnd() {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("eventCode", EventCodeHelper.getEventCode("init_end"));
        trackEvent("custom_sdk_func", "init_end", map);
    }

    @Override
    public void trackInvite(SocialType socialType, String status) {
        if (socialType != null) {
            String type = socialType.getSimpleName();
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            map.put("status", status);
            map.put("type", type);
            trackEvent("custom_sdk_func", "invite", map);
        }
    }

    @Override
    public void trackLoginCallback(String loginType) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("type", loginType);
        addFlowId("login", map);
        map.put("eventCode", EventCodeHelper.getEventCode("login_callback"));
        trackEvent("custom_sdk_func", "login_callback", map);

        // The SDK version is reported only when the login count is exactly 1, and only after the
        // login_callback event has been sent.
        boolean isFirstLogin = UserInformation.getInstance().getLoginCount() == 1;

        if (isFirstLogin) {
            SDKVersionReporter.trackSDKVersion();
        }

    }

    @Override
    public void trackLoginFailed(UserType userType, String stage, int errCode, String msg) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("eventCode", EventCodeHelper.getEventCode("login_failed"));
        // userType must be non-null here because toString is called on it directly.
        map.put("userType", userType.toString());

        map.put("stage", stage);
        map.put("errorCode", String.valueOf(errCode));
        map.put("msg", msg);

        addFlowId("login", map);
        // stageId is looked up for the login flow and the same stage string that is written above.
        addStageId("login", stage, map);

        trackEvent("custom_sdk_func", "login_failed", map);
    }

    @Override
    public void trackLoginFailed(UserType userType, int errCode, String msg) {
        if (userType != null) {
            // The action name comes from CallLoginType, so failures of different login types land
            // under different action keys within custom_sdk_failed.
            String type = CallLoginType.get(userType);
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            map.put("errorCode", String.valueOf(errCode));
            map.put("msg", msg);
            addFlowId("login", map);
            TrackEventUtil.handleMsg(map);
            trackEvent("custom_sdk_failed", type, map);
        }
    }

    @Override
    public void trackLoginCallback(Map<String, Object> map) {
        // The caller's map is modified in place, so it must be non-null and mutable, and it will
        // still hold flowId and eventCode afterwards.
        addFlowId("login", map);
        map.put("eventCode", EventCodeHelper.getEventCode("login_callback"));
        trackEvent("custom_sdk_func", "login_callback", map);

        boolean isFirstLogin = UserInformation.getInstance().getLoginCount() == 1;

        if (isFirstLogin) {
            SDKVersionReporter.trackSDKVersion();
        }
    }

    @Override
    public void trackLoginStatus(String stage, Map<String, Object> map) {
        // A null map sends nothing. Otherwise stage, eventCode, flowId and stageId are written
        // straight into the caller's map.
        if (map != null ) {
            map.put("stage", stage);
            map.put("eventCode",  EventCodeHelper.getEventCode("login"));
            addFlowId("login", map);
            addStageId("login", stage, map);
            addStageId("login", stage, map);
            trackEvent("custom_sdk_func", "login", map);
        }
    }

    @Override
    public void trackLoginSuccess(Map<String, Object> map){
        if (map != null ) {
            // The caller's map is modified in place; a null map is ignored without an event.
            map.put("eventCode", EventCodeHelper.getEventCode("login_success"));
            addFlowId("login", map);
            trackEvent("custom_sdk_func", "login_success", map);
        }
    }

    @Override
    public void trackNDollars(float dollars) {
        // Sends the fixed event one_dollar to the FIREBASE provider with a null map and index 0.
        trackFirebaseEvent("one_dollar", null, 0);
    }

    @Override
    public void trackNetErrorEvent(String category, String action, String req, String errorMsg){
        Gson gson = GsonUtils.getGson();
        // This uses a plain HashMap rather than getSuitableMap, so only msg and any request fields
        // are present.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("msg", errorMsg);

        if (!TextUtils.isEmpty(req)) {
            // 将请求参数合并到上报数据中
            Map<String, Object> errObj  = gson.fromJson(req, Map.class);
            map.putAll(errObj);

            trackEvent(category, action, map);
        } else {
            trackEvent(category, action, map);
        }
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> map){
        if (map != null ) {
            // The url is read only after clipGetRequsetUrl has processed the map, so a blacklist
            // entry must equal the value left there.
            TrackEventUtil.clipGetRequsetUrl(map);

            String url = (String) map.get("url");

            if(!TextUtils.isEmpty(url)) {
                // A blacklisted url returns without any event. A missing or empty url is never
                // filtered.
                if (URL_BLACK_LIST.contains(url)) {
                    return ;
                }
            }

            trackEvent("custom_sdk_statistics", "network", map);
        }
    }

    @Override
    public void trackPlayTime() {
        String roleId = UserInformation.getInstance().getRealName();
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        // status is "0" when getRealName is null or empty, and "1" otherwise.
        if (TextUtils.isEmpty(roleId)) {
            map.put("status", "0");
        } else {
            map.put("status", "1");
        }

        trackEvent("custom_sdk_statistics", "play_time", map);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo info, Map<String, Object> mapEx){

        // Both arguments are required. The type comes from PurchaseUtils.getPurchasePlatform(),
        // not from the caller, and mapEx is modified in place.
        if (info != null && mapEx != null) {
            mapEx.put("eventCode", EventCodeHelper.getEventCode("purchase_failed"));
            TrackEventUtil.addPurchaseParams(info, mapEx);
            mapEx.put("type", PurchaseUtils.getPurchasePlatform().name());
            trackEvent("custom_sdk_func", "purchase_failed", mapEx);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, int errorCode, String errorMsg) {
        if (info != null) {
            // Starts from a plain HashMap rather than getSuitableMap, then adds purchase params
            // and the error fields.
            Map<String, Object> map = new HashMap<String, Object>();
            TrackEventUtil.addPurchaseParams(info, map);
            map.put("type", platform.name());
            map.put("errorCode", String.valueOf(errorCode));
            map.put("msg", errorMsg);

            TrackEventUtil.handleMsg(map);

            // isReward is compared as a string: exactly "1" reports pre_register, and any other
            // value, including null, reports store.
            if ("1".equals(info.isReward())) {
                trackEvent("custom_sdk_failed", "pre_register", map);
            } else {
                trackEvent("custom_sdk_failed", "store", map);
            }
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, Map<String, Object> otherMap) {
        if (info != null) {
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            TrackEventUtil.addPurchaseParams(info, map);
            map.put("type", platform.name());

            // otherMap is merged after type is set, so an otherMap entry keyed "type" replaces the
            // platform name. handleMsg then sees the merged map.
            if (otherMap != null && otherMap.size() > 0) {
                map.putAll(otherMap);
            }

            TrackEventUtil.handleMsg(map);

            if ("1".equals(info.isReward())) {
                trackEvent("custom_sdk_failed", "pre_register", map);
            } else {
                trackEvent("custom_sdk_failed", "store", map);
            }
        }
    }

    @Override
    public void trackPurchaseStatus(String stage, Map<String, Object> map){
        if (map != null ) {
            map.put("stage", stage);
            // Uses the store event code and a purchase-flow stageId. No flowId is added on this
            // path.
            map.put("eventCode", EventCodeHelper.getEventCode("store"));
            addStageId("purchase", stage, map);
            trackEvent("custom_sdk_func", "store", map);
        }
    }

    @Override
    public void trackPurchaseSuccess(PurchaseInfo info){
        if (info != null) {
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            map.put("eventCode",  EventCodeHelper.getEventCode("purchase_success"));
            TrackEventUtil.addPurchaseParams(info, map);
            trackEvent("custom_sdk_func", "purchase_success", map);
        }
    }

    @Override
    public void trackRegisterFailed(int errorCode, String errorMsg){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("errorCode", String.valueOf(errorCode));
        map.put("msg", errorMsg);
        TrackEventUtil.handleMsg(map);
        // errorCode is converted to a string, and handleMsg runs on msg before the register
        // failure is sent.
        trackEvent("custom_sdk_failed", "register", map);
    }

    @Override
    public void trackSDKInit() {
        // Device info is reported first, so it precedes the sdk_init event.
        DeviceInfoReporter.trackDeviceInfo(mContext);
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("eventCode",  EventCodeHelper.getEventCode("sdk_init"));
        trackEvent("custom_sdk_func", "sdk_init", map);
    }

    @Override
    public void trackSDKRegister(UserType userType) {
        if (userType != null) {
            String type = CallLoginType.get(userType);
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            map.put("type", type);
            // sdk_register goes only to the FIREBASE provider, with the mapped login type and
            // index 0.
            trackFirebaseEvent("sdk_register", map, 0);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String status) {
        if (socialType != null) {
            String type = socialType.getSimpleName();
            Map<String, Object> map = TrackEventUtil.getSuitableMap();
            map.put("status", status);
            map.put("type", type);
            trackEvent("custom_sdk_func", "share", map);
        }
    }

    @Override
    public void trackShowPrivacy() {
        trackEvent("custom_sdk_func", "show_privacy", new HashMap<String, Object>());
    }

    @Override
    public void trackUIShow(Object presenter) {
        if (null != presenter) {
            // The action is the runtime simple class name; a presenter of class LoginDialog would
            // be reported under the action "LoginDialog".
            String action = presenter.getClass().getSimpleName();
            Map<String, Object> extra = TrackEventUtil.getSuitableMap();
            // Any exception while reading the dialog's decor-view tag, such as a missing window or
            // a non-String tag, is printed. The UI event is still sent, just without dialogTag.
            try {
                if (presenter instanceof BaseDialog) {
                    BaseDialog baseDialog = (BaseDialog)presenter;
                    String dialogTag = (String)baseDialog.getWindow().getDecorView().getTag();
                    if (!TextUtils.isEmpty(dialogTag)) {
                        extra.put("dialogTag", dialogTag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            trackEvent("custom_sdk_ui", action, extra);
        }
    }

    @Override
    public void trackUseLoginCache(String evName, Map<String, Object> map) {
        if (null == map) {
            // A null map is replaced with an empty one, so the action always carries a nested map.
            map = TrackEventUtil.getSuitableMap();
        }
        trackEvent("custom_login_cache", evName, map);
    }

    @Override
    public void trackUserActiveDays(int activeDays) {
        // Zero or negative values send nothing. For example, 7 sends the FIREBASE event
        // activeDays_7.
        if (activeDays > 0) {
            trackFirebaseEvent("activeDays_" + activeDays, null, 0);
        }
    }

    @Override
    public void trackUserCenter(String action) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("type", action);
        trackEvent("custom_sdk_func", "user_center", map);
    }

    @Override
    public void trackViewClick(Object presenter, View view) {
        // Click tracking is left entirely to RiverAutoTrackHelper; this handler adds nothing to
        // it.
        RiverAutoTrackHelper.trackViewOnClick(presenter, view);
    }

    @Override
    public void trackWebLoadError(String requestUrl, String desc, int errorCode) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("url", requestUrl);
        map.put("msg", desc);
        // errorCode is stored as an Integer here, while most other failure events store it as a
        // string.
        map.put("errorCode", errorCode);

        // The url is clipped and the message is processed before the webview failure is sent.
        TrackEventUtil.clipGetRequsetUrl(map);
        TrackEventUtil.handleMsg(map);

        trackEvent("custom_sdk_failed", "webview", map);
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> map) {
        if (map != null ) {
            TrackEventUtil.clipGetRequsetUrl(map);
            trackEvent("custom_sdk_statistics", "web_load_time", map);
        }
    }

    private void trackAppsFlyerEvent(String action, String eventName, Map<String, Object> extra) {
        // Convenience overload that uses event index 0.
        trackAppsFlyerEvent(action, eventName, extra, 0);
    }

    private void trackAppsFlyerEvent(String action, String eventName, Map<String, Object> extra, int eventIndex) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        // extra is nested under eventName and sent to the APPSFLYER provider with action as the
        // event.
        map.put(eventName, extra);
        RiverSingleAnalytics.trackEvent(AnalyticsProvider.APPSFLYER, action, map, eventIndex, null);
    }

    private void trackOtherGameEvent(String action, String eventName, String eventValue) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(eventName, eventValue);
        // For example, key "level" with value "10" gives the flat map {"level": "10"}. It is sent
        // to APPSFLYER with index 1, then the same map goes to FIREBASE under the key name with
        // index 0.
        RiverSingleAnalytics.trackEvent(AnalyticsProvider.APPSFLYER, action, map, 1, null);
        trackFirebaseEvent(eventName, map, 0);
    }

    private void trackCustomLossEvent(String action, String eventName, String eventValue){
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        // The value sits under the fixed key eventValue. APPSFLYER receives it nested under
        // eventName with index 0, while FIREBASE receives the flat map under eventName with index
        // 1.
        map.put("eventValue", eventValue);
        trackAppsFlyerEvent(action, eventName, map);

        trackFirebaseEvent(eventName, map, 1);
    }

    private void trackFirebaseEvent(String action, Map<String, Object> map, int eventIndex) {
        // Every FIREBASE event from this handler passes null as the last argument of
        // RiverSingleAnalytics.trackEvent.
        RiverSingleAnalytics.trackEvent(AnalyticsProvider.FIREBASE, action, map, eventIndex, null);
    }

    private void trackAdjustEvent(String action, String actionParam, Map<String, Object> extra, int eventIndex) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(actionParam, extra);
        // extra itself is sent to the ADJUST provider, with action and the given index.
        RiverSingleAnalytics.trackEvent(AnalyticsProvider.ADJUST, action, extra, eventIndex, null);
    }

    private void trackAdjustGameEvent(String action, String actionParam, Map<String, Object> extra, int eventIndex) {
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(actionParam, extra);
        // Same shape as trackAdjustEvent, but it targets the ADJUST_FOR_GAME provider.
        RiverSingleAnalytics.trackEvent(AnalyticsProvider.ADJUST_FOR_GAME, action, extra, eventIndex, null);
    }
}
