/*
 * Records one-off events, each identified by a key, plus a stored "through time" value, all in a
 * single storage named EVENT_RECORD_STORAGE. The KeyValueStore setters and getters forward to
 * SharedPrefUtils with that name, and the event and through-time helpers are built on top of them,
 * so event keys and PREF_LAST_THROUGH_TIME share one key space. Callers reach it through the
 * lazily created singleton.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.core.model.KeyValueStore;

/**
 *  desc:   一次性事件，整个用户生命周期内，只发生一次的事件
 */
public class EventDao implements KeyValueStore {
    public static final String TAG = "EventDao";
    public static volatile EventDao instance;

    /**
     * 保存一次性事件的SP文件名
     */
    private static final String EVENT_RECORD_STORAGE = "EVENT_RECORD_STORAGE";  // 存储一次性事件的Key

    /**
     * 存储 through time 时长的key
     */
    private static final String PREF_LAST_THROUGH_TIME = "PREF_LAST_THROUGH_TIME";

    private EventDao() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create only
     * one instance.
     */
    public static EventDao getInstance() {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    // -------  -------  -------  -------
    // 【持久化】
    // -------  -------  -------  -------

    public boolean hasReportedEvent(Context context, String key) {
        // Any non-empty stored string counts as reported; a missing key yields the "" default and
        // so false.
        return !TextUtils.isEmpty(getString(context, key, ""));
    }

    /**
     * 记录一次性事件
     * 一次性事件全部用一个sp文件存储
     * value不重要，只要key存进去了，就视为该事件已上报
     */
    public void recordEvent(Context context, String key) {
        // The value "1" only needs to be non-empty for hasReportedEvent to see the key.
        setString(context, key, "1");
    }

    public long getThroughTimeInPeroid(Context context) {
        long timeInPeriod = getLong(context, PREF_LAST_THROUGH_TIME, 0l);
        // Negative stored values are clamped, e.g. a stored -5 returns 0; a missing key also gives
        // 0.
        return timeInPeriod >= 0 ? timeInPeriod : 0l;
    }

    public void saveThroughTimeInPeriod(Context context, long timeInPeriod) {
        // Stored as given; negatives are only filtered on read by getThroughTimeInPeroid.
        setLong(context, PREF_LAST_THROUGH_TIME, timeInPeriod);
    }

    // -------  -------  -------  -------
    // 【setter】
    // -------  -------  -------  -------

    @Override
    public void setBool(Context context, String key, boolean value) {
        SharedPrefUtils.putBoolean(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharedPrefUtils.putString(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SharedPrefUtils.putInt(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharedPrefUtils.putLong(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Takes no key of its own; the whole bundle goes to the same storage name as the events.
        SharedPrefUtils.putBundle(context, EVENT_RECORD_STORAGE, bundle);
    }

    // -------  -------  -------  -------
    // 【getter】
    // -------  -------  -------  -------

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return SharedPrefUtils.getBoolean3(context, EVENT_RECORD_STORAGE, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return SharedPrefUtils.getString3(context, EVENT_RECORD_STORAGE, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return SharedPrefUtils.getInt3(context, EVENT_RECORD_STORAGE, key, defaultValue);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SharedPrefUtils.getLong2(context, EVENT_RECORD_STORAGE, key, defaultValue);
    }
}
