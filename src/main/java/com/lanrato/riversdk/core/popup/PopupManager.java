/*
 * Decides whether a web popup may be shown, counts how often it has been shown, and reports popup
 * analytics. A configuration arrives either from the app through setPopupConfig or from the
 * deprecated enterServer request. It is kept both as a parsed PopupConfig and as raw JSON, and
 * then passed to preparePopup with an event name. preparePopup checks the limits stored in
 * SharedPreferences and the ads active for that event, remembers the event, and hands off to the
 * subclass's onContextPopup. After the popup shows, onPopupFinished updates the stored counters,
 * reports the event and calls onActivityPopup. deliverConfig returns the raw JSON reduced to the
 * ads that are active for the remembered event.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.support.lib.annotation.marker.ActivityAnnotation;

/**
 * 弹窗管理：配置解析、显示限制判断及事件上报
 */
public abstract class PopupManager {
    public static final String TAG = "PopupManager";
    public static final String POPUP_WEBVIEW_TAG = "TAG_POPUP_WBVIEW";
    /**
     * Null until a config has been applied, and preparePopup does nothing while it is null.
     */
    private PopupConfig popupConfig;
    /**
     * Raw JSON kept beside the parsed form, so deliverConfig can return ad entries with all their
     * original fields.
     */
    private String popupConfigJson;
    /**
     * Set by preparePopup; read by deliverConfig and onPopupFinished to pick the matching ads.
     */
    private String currentEvent;
    /**
     * Runs the auto-dismiss task on the main thread; trackPopupVisit clears everything pending on
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This preferences file holds the last popup time, the daily show count and the hide days, so
     * the limits carry over across app restarts.
     */
    private static final String SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE";

    public static final String SDK_POPUP_KEY = "sdkPopup";
    public static final String ADD_SERVER_EVENT = "add_server";
    public static final String CHECKED_KEY = "checked";
    public static final String DAYS_KEY = "days";

    //本次popup涉及到的popupId，同个event获取的id可能有多个
    public static final String POPUP_IDS_KEY = "popupIds";
    public static final String POPUP_EVENT_KEY = "popupEvent";
    public static final String AD_LIST_KEY = "adList";

    public static final long MIN_PRELOAD_INTERVAL_MS = 5 * 1000L;
    /**
     * Held in memory only and starts at 0, so the first preparePopup call of each instance is
     * never throttled.
     */
    private long lastPreloadTime;

    /**
     * 弹窗显示后回调，由子类实现
     */
    public abstract void onActivityPopup(Activity activity, PopupConfig config);
    /**
     * 预加载弹窗，由子类实现
     */
    public abstract void onContextPopup(Context context, PopupConfig config);

    /**
     * 判断是否受弹窗每日显示次数或者隐藏时长的限制
     * @return true:受限制，不准弹窗
     */
    private boolean isDisplayLimited(Context active) {
        // A stored value of 0 means no popup has been recorded, which makes the interval very
        // large, so only the daily count can block in that case.
        long lastPopupTime = getLastPopupTime(active);
        long nowTime = System.currentTimeMillis();
        long interval = nowTime - lastPopupTime;
        // Whole hours, truncated. A popup 90 minutes ago gives 5,400,000 ms and 1 hour, which is
        // limited when showInterval is 2.
        int intervalHours = (int)(interval / (60 * 60 * 1000));

        // The stored count is only reset by initShowCountIfNeeded, which both config entry points
        // call before preparePopup.
        if(getShowCountInDay(active) >= popupConfig.getMaxTimesInDay()) {
            LogHelper.i(TAG, "show nums has reached the limit");
            return true;
        }

        if(intervalHours < popupConfig.getShowInterval()) {
            LogHelper.i(TAG, "last popup time is during the limit interval time.");
            return true;
        }

        int hideDays = getHideDays(active);
        if(hideDays > 0) {
            // The long literal keeps the product in long arithmetic. For example, 3 days gives
            // 259,200,000 ms, measured from the last popup time and not from when hiding was
            // requested.
            long hideTime = hideDays * 24 * 60 * 60 * 1000L;
            if(interval < hideTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * Zeroes the stored daily count when the last popup time is not today, so a previous day's
     * count does not block today's popups.
     */
    private void initShowCountIfNeeded(Context context) {
        if(!TimeUtils.isToday(getLastPopupTime(context))) {
            setShowCountInDay(context, 0);
        }
    }

    /**
     * Must run before setLastPopupTime, because it reads the previous popup time to decide whether
     * to add one or restart at 1.
     */
    private void incrementShowCount(Context context) {
        //判断上次弹窗的时间，若上次弹窗日期与本次弹窗日期不属于同一天，则弹窗计数从1重新计算
        if(TimeUtils.isToday(getLastPopupTime(context))) {
            //累加弹窗次数
            setShowCountInDay(context, getShowCountInDay(context) + 1);
        }else {//记录第一次弹窗
            setShowCountInDay(context, 1);
        }
    }

    /**
     * 构建弹窗请求参数
     */
    public Bundle buildPopupBundle () {
        // Request keys are filled from the same getter pairs that fetchPopupConfig uses, so both
        // build identical parameters.
        String pid = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getSessionToken();
        String sdkUid = UserInformation.getInstance().getOpenId();
        String roleId = UserInformation.getInstance().getRealName();
        String roleLevel = UserInformation.getInstance().getEmail();
        String serverId = UserInformation.getInstance().getBirthday();
        String roleName = UserInformation.getInstance().getPhone();

        Bundle extras = new Bundle();

        extras.putString("gameId", pid);
        extras.putString("loginAccount", loginAccount);
        extras.putString("uid", sdkUid);
        extras.putString("roleId", roleId);
        extras.putString("roleLevel", roleLevel);
        extras.putString("serverId", serverId);
        extras.putString("roleName", roleName);

        return extras;
    }

    /**
     * 作为旧版本的兼容方法
     */
    @Deprecated
    public void parseConfig(String response) {
        // An empty response leaves the current config unchanged.
        if(TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(response);
            // When sdkPopup is missing, optString gives an empty string, which Gson parses to
            // null, so popupConfig becomes null and preparePopup stops.
            String subResponse = resultJson.optString(SDK_POPUP_KEY);
            popupConfig = GsonUtils.getGson().fromJson(subResponse, PopupConfig.class);
            // Stored only after parsing succeeds; a syntax error leaves both fields as they were.
            popupConfigJson = subResponse;
        }catch (JsonSyntaxException | JSONException e) {
            e.printStackTrace();
        }

    }

    public void applyConfig(JSONObject data) {
        try{
            // data must be non-null; setPopupConfig checks this before calling.
            String dataStr = data.toString();
            popupConfig = GsonUtils.getGson().fromJson(dataStr, PopupConfig.class);
            popupConfigJson = dataStr;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 【作为兼容使用】
     * 请求enterServer，获取弹窗信息
     *      url：sdkInit/enterServer
     *      param(String): gameId/loginAccount/uid/roleId/roleLevel/serverId/roleName
     */
    @Deprecated
    public void fetchPopupConfig(final Activity activity) {
        // The application context serves the request and the count reset, and the Activity itself
        // is still held for preparePopup.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "getPopupConfig");

        String pid = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getSessionToken();
        String sdkUid = UserInformation.getInstance().getOpenId();
        String roleId = UserInformation.getInstance().getRealName();
        String roleLevel = UserInformation.getInstance().getEmail();
        String serverId = UserInformation.getInstance().getBirthday();
        String roleName = UserInformation.getInstance().getPhone();

        Bundle requestBundle = new Bundle();
        requestBundle.putString("gameId", pid);
        requestBundle.putString("loginAccount", loginAccount);
        requestBundle.putString("uid", sdkUid);
        requestBundle.putString("roleId", roleId);
        requestBundle.putString("roleLevel", roleLevel);
        requestBundle.putString("serverId", serverId);
        requestBundle.putString("roleName", roleName);

        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        String url = ApiPaths.pathPrefix + "sdkInit/enterServer";

        ResultCallback2<JSONObject> callback = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String message) {
                LogHelper.e(TAG, "getPopupConfig error :" + message);
            }

            @Override
            public void callbackSuccess(JSONObject object) {
                LogHelper.w(TAG, "getPopupConfig callbackSuccess result:" + (object == null ? "null" : object.toString()));

                if(object == null) {
                    return;
                }

                // A result of 1 marks success, and data holds a JSON string that contains the
                // sdkPopup object.
                int result = object.optInt("result");
                if(result == 1) {
                    String response = object.optString("data");
                    parseConfig(response);

                    // Resets a count left over from an earlier day before preparePopup checks the
                    // daily limit.
                    initShowCountIfNeeded(context);
                    preparePopup(activity, ADD_SERVER_EVENT);
                }
                else {
                    LogHelper.i(TAG, "getPopupConfig Success,But inVaild!");
                }
            }
        };
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, url, requestEntity, false, callback);
    }


    public int getShowCountInDay(Context active) {
        // Defaults to 0 when nothing has been stored yet.
        return SharedPrefUtils.getInt3(active, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }

    public void trackPopupVisit (String extraStr) {
        try {
            Gson gson = GsonUtils.getGson();
            // extraStr must be a JSON object. If it fails to parse, the catch below skips both the
            // event and the handler cleanup.
            Map dataMap = gson.fromJson(extraStr, Map.class);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window","visit", dataMap);

            if(handler != null) {
                // Removing every callback cancels a pending auto-dismiss from onPopupFinished, so
                // a popup the user visited is not closed automatically.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getLastPopupTime(Context active) {
        // A default of 0 means no popup has been shown yet.
        return SharedPrefUtils.getLong2(active, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", 0L);
    }

    public void setShowCountInDay(Context active, int num) {
        SharedPrefUtils.putInt(active, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", num);
    }

    /**
     * 来自app端的直接配置方法，调用后尝试弹窗
     */
    @ActivityAnnotation
    public void setPopupConfig(Activity activity, JSONObject data) {
        LogHelper.d(TAG, "setPopupConfig" + " activity=" + activity + " data=" + data);

        // Null data is ignored and any earlier config stays active.
        if(data == null) {
            return;
        }

        applyConfig(data);
        initShowCountIfNeeded(activity.getApplicationContext());
        preparePopup(activity, ADD_SERVER_EVENT);
    }

    public static void showPopupWindow(Activity activity, Intent intent, String url) {
        //当前显示的不是游戏activity的时候，弹窗不再显示
        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
        // Compared by identity; if another Activity is in front, nothing is started.
        if(currentActivity != activity) {
            LogHelper.w(TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }

        WebviewOptions options = new WebviewOptions();
        // WebviewOptions has no full-screen flag: transparent + hidden toolbar
        options.setTransparent(true);
        options.setHideToolbar(true);

        int hideAnim = ResourceUtils.getAnimId(activity, "r1_webview_hide_anim");
        options.setExitAnimId(hideAnim);

        Bundle extra = new Bundle();
        extra.putParcelable("WEBVIEW_OPTIONS", options);
        extra.putString("URL", url);
        // The options and URL travel as extras for the web view Activity to read.
        intent.putExtras(extra);

        //标记url已提前加载
        intent.putExtra("URL_PRELOADED", true);
        intent.putExtra("WEBVIEW_TAG", POPUP_WEBVIEW_TAG);

        // overridePendingTransition has to follow startActivity directly to apply to this
        // transition.
        activity.startActivity(intent);
        //设置Activity启动动画
        int enterAnim = ResourceUtils.getAnimId(activity, "r1_webview_enter_anim");
        activity.overridePendingTransition(enterAnim, hideAnim);
    }

    public void preparePopup(final Activity activity, final String event) {
        // Cheap in-memory checks run first, before the preference reads in isDisplayLimited.
        if(popupConfig == null || event == null) {
            return;
        }

        List<PopupAdInfo> adInfoList = popupConfig.getAdInfoList();
        if(adInfoList == null || adInfoList.isEmpty()) {
            return;
        }
        String popupLink = popupConfig.getPopupLink();
        if(TextUtils.isEmpty(popupLink)) {
            return;
        }

        boolean limited = isDisplayLimited(activity);
        if(limited) {
            return;
        }

        // Only ads whose event name matches and whose time window contains now.
        final List<PopupAdInfo> list = filterAdsByEvent(event);
        if(list.isEmpty()) {
            LogHelper.w(TAG, "no match advertisement!");
            return;
        }

        //5秒内不重复预加载
        long now = System.currentTimeMillis();
        // The throttle is applied after every other check. A call 3 s after a preload returns
        // here, and a call at 5 s or later goes ahead.
        if(now - lastPreloadTime < MIN_PRELOAD_INTERVAL_MS) {
            return;
        }

        // Set before the hand-off, so deliverConfig and onPopupFinished see this event.
        currentEvent = event;
        trackPreload(event, list);
        onContextPopup(activity, popupConfig);
        // Updated only after a real hand-off, so calls rejected earlier do not start the 5-second
        // window.
        lastPreloadTime = System.currentTimeMillis();
    }

    private void trackPreload(String event, List<PopupAdInfo> ads) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("popupEvent", event);
        eventMap.put("popupIds", joinPopupIds(ads));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window","preload_window", eventMap);
    }

    /**
     * Ids 11, 12 and 13 give "11|12|13"; a null or empty list gives "".
     */
    private String joinPopupIds(List<PopupAdInfo> ads) {
        if(ads == null || ads.isEmpty()) {
            return "";
        }
        StringBuilder popupIds = new StringBuilder();
        popupIds.append(ads.get(0).getPopupId());
        if(ads.size() > 1) {
            for (int i = 1; i < ads.size(); i++) {
                popupIds.append("|").append(ads.get(i).getPopupId());
            }
        }
        return popupIds.toString();
    }

    //筛选对应事件名的active广告
    private List<PopupAdInfo> filterAdsByEvent(final String eventName) {
        List<PopupAdInfo> temp = new ArrayList<>();

        // A null currentEvent, before any preparePopup, lands here and yields no ads.
        if(TextUtils.isEmpty(eventName)) {
            return temp;
        }

        List<PopupAdInfo> adInfoList = popupConfig.getAdInfoList();

        for (PopupAdInfo adInfo : adInfoList) {
            if(isAdActive(eventName, adInfo)) {
                temp.add(adInfo);
            }
        }

        return temp;
    }

    private boolean isAdActive(final String event, PopupAdInfo adInfo) {
        boolean available;
        long now = System.currentTimeMillis();
        // Both bounds are exclusive and compared with epoch milliseconds, so an ad is not active
        // at exactly its start or end time.
        available = now > adInfo.getAdStartTime() && now < adInfo.getAdEndTime();
        // event must be non-null. In deliverConfig a null currentEvent throws here, and the catch
        // there returns "".
        available = event.equals(adInfo.getEventName()) && available;
        return available;
    }

    /**
     * 向客户端推送符合条件的弹窗配置信息
     */
    public String deliverConfig() {
        // Stays empty on any failure, including a null popupConfigJson or a missing adList.
        String result = "";

        try{
            JSONObject jsonObject = new JSONObject(popupConfigJson);
            JSONArray array = jsonObject.getJSONArray(AD_LIST_KEY);
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Each entry is parsed only to test whether it is active; the original JSON object
                // is the one kept, so fields that PopupAdInfo does not model survive.
                PopupAdInfo adInfo = GsonUtils.getGson().fromJson(object.toString(), PopupAdInfo.class);
                boolean active = isAdActive(currentEvent, adInfo);
                if(active) {
                    list.add(object);
                }
            }

            // Replaces the full ad list with the filtered one in the copy parsed from the stored
            // JSON.
            jsonObject.put(AD_LIST_KEY, new JSONArray(list));

            LogHelper.d(TAG, "deliverPopupConfig=" + jsonObject.toString());
            result = jsonObject.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Order matters: the count update reads the previous popup time, so the new time is written
     * only after it. The show also clears any hide-for-days request.
     */
    public void onPopupFinished(final Context active, final SDKWebView webView) {
        LogHelper.i(TAG, "onPopupWindowFinished");
        //累加今日弹窗次数
        incrementShowCount(active);
        //新弹窗显示了，重置隔天不显示
        setHideDays(active, 0);
        //记录本次弹窗的显示时间
        setLastPopupTime(active, System.currentTimeMillis());

        //过滤打印的Ids
        List<PopupAdInfo> adInfos = filterAdsByEvent(currentEvent);
        String popupIds = joinPopupIds(adInfos);

        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("popupEvent", currentEvent);
        eventMap.put("popupIds", popupIds);
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window","show_window", eventMap);
        //广告在界面显示后，提供给客户端做后续处理
        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
        // Uses whichever Activity is current now, which may differ from the one that started the
        // popup.
        onActivityPopup(currentActivity, popupConfig);

        //设置了自动关闭时间
        if(popupConfig.getAutoDismiss() > 0) {
            // autoDismiss is in seconds; 8 gives 8000 ms. trackPopupVisit cancels this task.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Expects the web view to be created with a MutableContextWrapper whose base
                    // is the hosting Activity; only that Activity is finished.
                    MutableContextWrapper context = (MutableContextWrapper) webView.getContext();
                    if(CommonUtils.isValidActivityContext(context)) {
                        Activity activity = (Activity)context.getBaseContext();
                        activity.finish();
                    }
                }
            }, popupConfig.getAutoDismiss() * 1000);
        }
    }

    /**
     * The stored days are measured from the last popup time in isDisplayLimited, and the next
     * onPopupFinished resets them to 0.
     */
    public void hideForDays(Context active, boolean requestTrack, int days, String popupId, String event) {
        if(requestTrack) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("show_times_in_a_day", getShowCountInDay(active));
            eventMap.put("hide_days", days);
            eventMap.put("popupIds", popupId);
            eventMap.put("popupEvent", event);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window","within_days_hide", eventMap);
        }

        // Stored whether or not the event is tracked.
        setHideDays(active, days);
    }

    private void setLastPopupTime(Context context, long currentTime) {
        SharedPrefUtils.putLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", currentTime);
    }

    public void setHideDays(Context active, int days) {
        SharedPrefUtils.putInt(active, SP_STORAGE_NAME, "PREF_HIDE_DAYS", days);
    }

    public int getHideDays(Context active) {
        // A default of 0 means no hide period is set.
        return SharedPrefUtils.getInt3(active, SP_STORAGE_NAME, "PREF_HIDE_DAYS",0);
    }
}
