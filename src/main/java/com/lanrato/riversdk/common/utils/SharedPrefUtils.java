/*
 * Reads and writes typed values in Android SharedPreferences, using a named preferences file per
 * tag, or the default preferences for an empty tag or DEFAULT_SP_TAG. Writes go through saveValue
 * or saveBundle; with a null context the value is held in a static in-memory map keyed by tag and
 * merged into the next write that has a context for the same tag, with the newer value winning per
 * key. Getters never consult those maps, so a value cached without a context stays invisible until
 * such a write flushes it. Null-context reads return the caller's default, while null-context
 * removals and clears only log. Writes use apply on API 9 and above and commit below.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPrefUtils {
    // Marks values saved without a tag: they go to the default preferences, which tag-taking reads and removes
    // open for this tag or an empty one
    public static final String DEFAULT_SP_TAG = "DEFAULT_SP_TAG";
    // Values saved while no context was available, written out on the next save for the same tag
    private static Map<String, Map<String, Object>> cachedValues = new ConcurrentHashMap();
    /**
     * Bundles saved with no context, keyed by tag, merged into the next saveBundle call that has a
     * context for the same tag.
     */
    private static Map<String, Bundle> cachedBundles = new HashMap();
    public static final String TAG = "ApplicationPrefUtils";

    /**
     * Reads from the default preferences only.
     */
    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        if (context == null) {
            LogHelper.w(TAG,"[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(TAG,key, defaultValue);
            return defaultValue;
        } else {
            return getDefaultPrefs(context).getBoolean(key, defaultValue);
        }
    }

    private static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences getPrefs(Context context, String tag) {
        if (StringUtils.isEmpty(tag) || DEFAULT_SP_TAG.equals(tag)) {
            return getDefaultPrefs(context);
        }
        // Mode 0 is MODE_PRIVATE; the tag is used directly as the preferences file name.
        return context.getApplicationContext().getSharedPreferences(tag, 0);
    }

    /**
     * A null tag is turned into DEFAULT_SP_TAG inside saveValue, so this writes to the default
     * preferences.
     */
    public static void putString(Context context, String key, String value) {
        saveValue(context, (String)null, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        saveValue(context, (String)null, key, value);
    }

    /**
     * Does nothing for an empty tag or key, so this overload reaches the default preferences only
     * through DEFAULT_SP_TAG; an absent key causes no write at all.
     */
    public static void removeKey(Context context, String tag, String key) {
        if (context == null) {
            LogHelper.w(TAG,"remove failed!!! the context is null!!");
            LogHelper.w(TAG,tag, key);
        } else if (!StringUtils.isEmpty(tag) && !StringUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(context, tag);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Checking contains first skips an editor commit when there is nothing to remove.
            if (prefs.contains(key)) {
                prefsEditor.remove(key);
                if (Build.VERSION.SDK_INT >= 9) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
            }
        }

    }

    public static void removeKey(Context context, String key) {
        if (context == null) {
            LogHelper.w(TAG,"remove failed!!! the context is null!!");
            LogHelper.w(TAG,key);
        } else {
            if (StringUtils.isEmpty(key)) {
                return;
            }

            SharedPreferences prefs = getDefaultPrefs(context);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefs.contains(key)) {
                prefsEditor.remove(key);
                if (Build.VERSION.SDK_INT >= 9) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
            }
        }

    }

    public static void putBoolean(Context context, String tag, String key, boolean value) {
        saveValue(context, tag, key, value);
    }

    public static void putString(Context context, String tag, String key, String value) {
        saveValue(context, tag, key, value);
    }

    public static String getString2(Context context, String key, String defaultValue) {
        if (context == null) {
            LogHelper.w(TAG,"[getString] Null context!! return defaultValue!!");
            LogHelper.w(TAG,key, defaultValue);
            return defaultValue;
        } else {
            return getDefaultPrefs(context).getString(key, defaultValue);
        }
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type, and
     * the same holds for the other typed getters.
     */
    public static boolean getBoolean3(Context context, String tag, String key, boolean defaultValue) {
        if (context == null) {
            LogHelper.w(TAG,"[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(TAG,tag, key, defaultValue);
            return defaultValue;
        } else {
            return getPrefs(context, tag).getBoolean(key, defaultValue);
        }
    }

    public static void putLong(Context context, String tag, String key, long value) {
        saveValue(context, tag, key, value);
    }

    /**
     * Turns every stored value into text with String.valueOf, so true becomes "true" and 5 becomes
     * "5"; a null context gives an empty map.
     */
    public static LinkedHashMap<String, String> getAllStrings(Context context, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap();
        if (context == null) {
            LogHelper.w(TAG,"[getAllString] Null context!! return defaultValue!!");
            LogHelper.w(TAG,tag);
            return map;
        } else {
            SharedPreferences sharedPreferences = getPrefs(context, tag);
            Map<String, ?> all = sharedPreferences.getAll();
            Set<String> keys = all.keySet();
            Iterator<String> keyIterator = keys.iterator();

            while(keyIterator.hasNext()) {
                String key = keyIterator.next();
                map.put(key, String.valueOf(all.get(key)));
            }

            return map;
        }
    }

    public static String getString3(Context context, String tag, String key, String defaultValue) {
        if (context == null) {
            LogHelper.w(TAG,"[getString] Null context!! return defaultValue!!");
            LogHelper.w(TAG,tag, key, defaultValue);
            return defaultValue;
        } else {
            return getPrefs(context, tag).getString(key, defaultValue);
        }
    }

    public static long getLong2(Context context, String tag, String key, long defaultValue) {
        if (context == null) {
            LogHelper.w(TAG,"[getLong] Null context!! return defaultValue!!");
            LogHelper.w(TAG,tag, key, defaultValue);
            return defaultValue;
        } else {
            return getPrefs(context, tag).getLong(key, defaultValue);
        }
    }

    public static int getInt2(Context context, String key, int defaultValue) {
        if (context == null) {
            LogHelper.w(TAG,"[getInt] Null context!! return defaultValue!!");
            LogHelper.w(TAG,key, defaultValue);
            return defaultValue;
        } else {
            return getDefaultPrefs(context).getInt(key, defaultValue);
        }
    }

    public static void putInt(Context context, String key, int value) {
        saveValue(context, (String)null, key, value);
    }

    public static void putInt(Context context, String tag, String key, int value) {
        saveValue(context, tag, key, value);
    }

    /**
     * Ignores a null or empty bundle and an empty tag, so bundles reach the default preferences
     * only through DEFAULT_SP_TAG.
     */
    public static void putBundle(Context context, String tag, Bundle bundle) {
        if (bundle != null && bundle.size() > 0 && StringUtils.isNotEmpty(tag)) {
            saveBundle(context, tag, bundle);
        }
    }

    public static int getInt3(Context context, String tag, String key, int defaultValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(TAG, tag, key, defaultValue);
            return defaultValue;
        } else {
            return getPrefs(context, tag).getInt(key, defaultValue);
        }
    }

    /**
     * Clears only the default preferences; files for other tags are left as they are.
     */
    public static void clearAll(Context context) {
        if (context == null) {
            LogHelper.w(TAG,"clear failed!!! the context is null!!");
        } else {
            SharedPreferences prefs = getDefaultPrefs(context);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.clear();
            if (Build.VERSION.SDK_INT >= 9) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
        }

    }

    /**
     * Returns for an empty tag; DEFAULT_SP_TAG clears the default preferences.
     */
    public static void clear(Context context, String tag) {
        if (context == null) {
            LogHelper.w(TAG,"clear failed!!! the context is null!!");
            LogHelper.w(TAG,tag);
        } else {
            if (StringUtils.isEmpty(tag)) {
                return;
            }

            SharedPreferences prefs = getPrefs(context, tag);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.clear();
            if (Build.VERSION.SDK_INT >= 9) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
        }

    }

    /**
     * A null or empty tag checks the default preferences.
     */
    public static boolean contains2(Context context, String tag, String key) {
        if (context == null) {
            LogHelper.w(TAG,"[contains] Null context!! return false!!");
            return false;
        } else {
            return getPrefs(context, tag).contains(key);
        }
    }

    /**
     * Checks run in order key, value, context, so only a non-empty key with a non-null value is
     * ever cached. Example: putInt(null, "a", "n", 1) caches n=1 under "a"; a later putInt(ctx,
     * "a", "m", 2) writes m=2 and n=1 in one edit, while putInt(ctx, "a", "n", 3) drops the cached
     * n and writes n=3.
     */
    private static void saveValue(Context context, String tag, String key, Object obj) {
        if (StringUtils.isEmpty(tag)) {
            // A null tag, an empty tag and DEFAULT_SP_TAG then share one cache entry and one
            // preferences file.
            tag = DEFAULT_SP_TAG;
        }

        if (StringUtils.isEmpty(key)) {
            LogHelper.w(TAG,"saveValue failed!!! the key is null!!");
            LogHelper.w(TAG,tag, key, obj);
        } else if (obj == null) {
            LogHelper.w(TAG,"saveValue failed!!! the value is null!!");
            LogHelper.w(TAG,tag, key, obj);
        } else if (context == null) {
            LogHelper.w(TAG,"saveValue failed!!! the context is null!!");
            LogHelper.w(TAG,tag, key, obj);
            // Keep the value until a save with a context comes along
            if (cachedValues.get(tag) != null) {
                // Caching the same key again for a tag replaces the earlier cached value.
                cachedValues.get(tag).put(key, obj);
            } else {
                Map<String, Object> temp = new HashMap();
                temp.put(key, obj);
                cachedValues.put(tag, temp);
            }

        } else {
            SharedPreferences prefs = getPrefs(context, tag);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            Map<String, Object> needSave = new HashMap();
            needSave.put(key, obj);
            if (cachedValues.get(tag) != null) {
                // The entry is removed from the cache before writing, so each cached value is
                // flushed only once.
                Map<String, Object> cachedMap = cachedValues.remove(tag);
                Iterator<String> cachedIterator = cachedMap.keySet().iterator();

                // The new value wins over a cached one for the same key
                while(cachedIterator.hasNext()) {
                    String key_inside = cachedIterator.next();
                    if (key.equals(key_inside)) {
                        cachedIterator.remove();
                    }
                }

                if (cachedMap.size() > 0) {
                    needSave.putAll(cachedMap);
                }
            }

            putMapValues(prefsEditor, needSave);
            if (Build.VERSION.SDK_INT >= 9) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }

        }
    }

    /**
     * Uses the same caching scheme as saveValue, with cachedBundles; on a write with a context,
     * keys in the new bundle override cached ones.
     */
    private static void saveBundle(Context context, String tag, Bundle bundle) {
        if (StringUtils.isEmpty(tag)) {
            LogHelper.w(TAG,"saveValue failed!!! the fileName is null!!");
            LogHelper.w(TAG,tag, bundle);
        } else if (bundle != null && bundle.size() != 0) {
            if (context == null) {
                LogHelper.w(TAG,"saveValue failed!!! the context is null!!");
                LogHelper.w(TAG,tag, bundle);
                if (cachedBundles.get(tag) != null) {
                    // A later bundle's keys overwrite those already cached for the tag.
                    cachedBundles.get(tag).putAll(bundle);
                } else {
                    Bundle temp = new Bundle();
                    temp.putAll(bundle);
                    cachedBundles.put(tag, temp);
                }

            } else {
                SharedPreferences prefs;
                if (StringUtils.isEmpty(tag)) {
                    prefs = getDefaultPrefs(context);
                } else {
                    prefs = getPrefs(context, tag);
                }

                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (cachedBundles.get(tag) != null) {
                    Bundle cachedMap = cachedBundles.remove(tag);
                    Iterator<String> cachedIterator = cachedMap.keySet().iterator();

                    // The new bundle's values win over cached ones for the same keys
                    while(cachedIterator.hasNext()) {
                        String key_inside = cachedIterator.next();
                        if (bundle.containsKey(key_inside)) {
                            cachedIterator.remove();
                        }
                    }

                    if (cachedMap.size() > 0) {
                        // This adds the remaining cached entries into the caller's bundle, so the
                        // bundle passed in is modified.
                        bundle.putAll(cachedMap);
                    }
                }

                putBundleValues(prefsEditor, bundle);
                if (Build.VERSION.SDK_INT >= 9) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }

            }
        } else {
            LogHelper.w(TAG,"saveValue failed!!! bundle is empty!!");
            LogHelper.w(TAG,tag, bundle);
        }
    }

    /**
     * Each entry is written through putValue into the one editor, so all of them land in a single
     * apply or commit.
     */
    private static void putMapValues(SharedPreferences.Editor prefsEditor, Map<String, Object> maps) {
        Set<String> keys = maps.keySet();
        Iterator<String> keyIterator = keys.iterator();

        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            putValue(prefsEditor, key, maps.get(key));
        }

    }

    private static void putBundleValues(SharedPreferences.Editor prefsEditor, Bundle bundle) {
        Set<String> keys = bundle.keySet();
        Iterator<String> keyIterator = keys.iterator();

        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            putValue(prefsEditor, key, bundle.get(key));
        }

    }

    /**
     * Only String, Integer, Boolean, Long and Float values are written; any other type is skipped
     * with no log. Float can arrive only through a bundle, since the public put methods take only
     * strings, booleans, ints and longs.
     */
    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float)value);
        }

    }
}
