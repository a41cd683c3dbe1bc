/*
 * Persists SDK values in one named SharedPreferences file through SharedPrefUtils, implementing
 * the typed get and set calls of KeyValueStore with caller-supplied defaults. Named accessors wrap
 * fixed keys for the FCM token, notification data, the permission dialog's last time and count,
 * and the condition event JSON. String accessors default to "" and number accessors to 0. A single
 * lazily created instance serves all callers.
 */
package com.lanrato.riversdk.core.firebase.storage;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.core.model.KeyValueStore;

public class PreferenceStorage implements KeyValueStore {

    /**
     * Not final, so every read and write uses whatever file name this holds at call time; changing
     * it redirects all later calls.
     */
    protected static String PREF_NAME = "RIVERSDK_FIREBASE_SP_STORAGE";
    private static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    private static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    private static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME"; //通知权限弹出时间
    private static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT"; //通知权限弹出次数

    private static final String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT"; //firebase 条件事件缓存

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile PreferenceStorage instance;

    private PreferenceStorage(){
    }

    public static PreferenceStorage getInstance(){
        if (instance == null) {
            synchronized (PreferenceStorage.class) {
                if (instance == null)
                    instance = new PreferenceStorage();
            }
        }
        return instance;
    }

    @Override
    public boolean getBool(Context context, String key, boolean def) {
        return SharedPrefUtils.getBoolean3(context, PREF_NAME, key, def);
    }

    @Override
    public int getInt(Context context, String key, int def) {
        return SharedPrefUtils.getInt3(context, PREF_NAME, key, def);
    }

    @Override
    public long getLong(Context context, String key, long def) {
        return SharedPrefUtils.getLong2(context, PREF_NAME, key, def);
    }

    @Override
    public String getString(Context context, String key, String def) {
        return SharedPrefUtils.getString3(context, PREF_NAME, key, def);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        SharedPrefUtils.putBoolean(context, PREF_NAME, key, value);
    }

    /**
     * The whole bundle goes to SharedPrefUtils with the file name only, no key from this class.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        SharedPrefUtils.putBundle(context, PREF_NAME, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SharedPrefUtils.putInt(context, PREF_NAME, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharedPrefUtils.putLong(context, PREF_NAME, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharedPrefUtils.putString(context, PREF_NAME, key, value);
    }

    public String getFcmToken(Context context){
        // Returns "" when no token is stored, which looks the same as a stored empty token.
        return getString(context, PREF_FCM_TOKEN, "");
    }

    public void setFcmToken(Context context, String token){
        setString(context, PREF_FCM_TOKEN, token);
    }

    public String getNotificationData(Context context){
        return getString(context, PREF_NOTIFICATION_DATA, "");
    }

    public void setNotificationData(Context context, String notification){
        setString(context, PREF_NOTIFICATION_DATA, notification);
    }

    public long getPermissionDialogTime(Context context){
        // Returns 0 until a time has been saved.
        return getLong(context, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, 0);
    }

    public void setPermissionDialogTime(Context context, long time){
        setLong(context, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, time);
    }

    public int getPermissionDialogCount(Context context){
        // Returns 0 until a count has been saved.
        return getInt(context, PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, 0);
    }

    public void setPermissionDialogCount(Context context, int count){
        setInt(context, PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, count);
    }

    public void setConditionEvent(Context context, String firebase_condition_events){
        // Stores the raw JSON as given; RemoteConfigManager.saveConditionEvent calls this only
        // after Gson has parsed it.
        setString(context, PREF_CONDITION_EVENT, firebase_condition_events);
    }

    public String getConditionEvent(Context context){
        // Returns "" when nothing is stored; RemoteConfigManager.getConditionEvent parses whatever
        // comes back.
        return getString(context, PREF_CONDITION_EVENT,"");
    }
}
