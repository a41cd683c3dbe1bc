/*
 * Checks boolean Firebase Remote Config flags named in JSON configuration and, for each flag that
 * is true, tracks a mapped analytics event through the Firebase provider, skipping events that
 * EventDao says were already reported unless repeating is allowed. It also keeps a parsed
 * ConditionEvent in memory and its raw JSON in PreferenceStorage. getConditionEvent reads the
 * memory copy first and falls back to storage. The static key helpers derive per-app keys from the
 * package name.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.analytics.RiverSingleAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.firebase.storage.PreferenceStorage;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;

public class RemoteConfigManager {
    public final static String TAG = "RemoteConfigManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly built object.
     */
    private static volatile RemoteConfigManager instance;
    /**
     * Shared by saveConditionEvent and getConditionEvent; stays null until one of them parses a
     * non-null result.
     */
    private ConditionEvent conditionEvent;

    private RemoteConfigManager(){}

    public static RemoteConfigManager getInstance(){
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null)
                    instance = new RemoteConfigManager();
            }
        }
        return instance;
    }

    /**
     * Expects a JSON array holding two parallel string arrays, flag keys then report events. For
     * [["flag_a","flag_b"],["evt_a","evt_b"]], evt_a is tracked only if flag_a reads true and
     * evt_a has not been reported, and likewise for the second pair.
     */
    public void checkPredictionFunc(Context context, String predictionFuncJson){
        LogHelper.w(TAG, "predictionEvent:\n" + JsonUtils.formatJson(predictionFuncJson));
        if (TextUtils.isEmpty(predictionFuncJson)) {
            return;
        }
        try {
            JSONArray predictionFuncData = new JSONArray(predictionFuncJson);
            JSONArray checkEvents = predictionFuncData.getJSONArray(0);
            JSONArray reportEvents = predictionFuncData.getJSONArray(1);
            // A length mismatch aborts the whole check, so no pair is evaluated at all.
            if (checkEvents.length() != reportEvents.length()) {
                LogHelper.w(TAG, "warning:Firebase remote config predictionfunc not match");
                return;
            }
            for (int i = 0; i < checkEvents.length(); i++) {
                String checkEvent = checkEvents.getString(i);
                LogHelper.i(TAG, "checkPoint:" + checkEvent);
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                String reportEvent = reportEvents.getString(i);
                boolean hasReportEvent = EventDao.getInstance().hasReportedEvent(context, reportEvent);
                // Because already-reported events are skipped, each report event fires at most
                // once across calls, as far as EventDao records it.
                if (firebaseRemoteConfig.getBoolean(checkEvent) && !hasReportEvent) {
                    LogHelper.i(TAG, "checkPoint:" + checkEvent + "_value:" +
                            firebaseRemoteConfig.getBoolean(checkEvent) + " reportEvent:" + reportEvent);
                    RiverSingleAnalytics.trackEvent(AnalyticsProvider.FIREBASE, reportEvent, null);
                }
            }
        } catch (Exception e) {
            // Malformed JSON, fewer than two inner arrays or a non-string entry lands here; events
            // tracked before the failing entry stay tracked.
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of SingleCondition objects. With eventName "flag_x", reportName "evt_x"
     * and repeat "1", evt_x is tracked on every call while flag_x is true; any other repeat value
     * limits it to calls where evt_x has not yet been reported.
     */
    public void checkPredictionEvents(Context context, String predictionEventsJson){
        LogHelper.w(TAG, "checkPredictionEvents:\n" + JsonUtils.formatJson(predictionEventsJson));
        if (TextUtils.isEmpty(predictionEventsJson)) {
            return;
        }
        try {
            SingleCondition[] events = GsonUtils.getGson().fromJson(predictionEventsJson, SingleCondition[].class);
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            for (SingleCondition event : events) {
                String sourceEvent = event.getEventName();
                String reportEvent = event.getReportName();
                boolean repeatReport = "1".equals(event.getRepeat());
                boolean hasReportEvent = EventDao.getInstance().hasReportedEvent(context, reportEvent);
                if (firebaseRemoteConfig.getBoolean(sourceEvent) && (repeatReport|| !hasReportEvent)) {
                    LogHelper.i(TAG, "checkPoint:" + sourceEvent + "_value:" +
                            firebaseRemoteConfig.getBoolean(sourceEvent) + " reportEvent:" + reportEvent + " has been executed");
                    RiverSingleAnalytics.trackEvent(AnalyticsProvider.FIREBASE, reportEvent, null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses before persisting, so invalid JSON leaves both the memory copy and the stored string
     * unchanged.
     */
    public void saveConditionEvent(Context context, String eventJson){
        LogHelper.w(TAG, "remoteconfig conditionEvent:\n" + JsonUtils.formatJson(eventJson));
        if (TextUtils.isEmpty(eventJson)) {
            return;
        }
        try {
            conditionEvent = GsonUtils.getGson().fromJson(eventJson, ConditionEvent.class);
            PreferenceStorage.getInstance().setConditionEvent(context, eventJson);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * If nothing parses to a non-null value, the field stays null and the next call reads storage
     * again.
     */
    public ConditionEvent getConditionEvent(Context context){
        if (conditionEvent != null) {
            return conditionEvent;
        }
        String eventJson = PreferenceStorage.getInstance().getConditionEvent(context);
        try {
            conditionEvent = GsonUtils.getGson().fromJson(eventJson, ConditionEvent.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // The field was not assigned, so it remains null and a later call retries the stored
            // JSON.
            return null;
        }
        return conditionEvent;
    }

    /*
     * 弹窗配置Key
     */
    public static String getPopupConfigKey(Context context)
    {
        // For package "com.example.app" the dots are removed, giving the key
        // "popup_config_comexampleapp".
        String packgeName =  ActivityChecker.getPackageName(context);
        String newPackageName = packgeName.replace(".", "");
        String value =  "popup_config_" + newPackageName;

        LogHelper.i(TAG, "condition event key=" + value);
        return value;
    }

    /*
     * 条件事件Key
     */
    public static String getConditionKey(Context context)
    {
        // For package "com.example.app" this gives "condition_comexampleapp".
        String packgeName =  ActivityChecker.getPackageName(context);
        String newPackageName = packgeName.replace(".", "");
        String value =  "condition_" + newPackageName;

        LogHelper.i(TAG, "condition event key=" + value);
        return value;
    }
}
