/*
 * Writes and removes values in the Firebase Realtime Database under a fixed path: the app's
 * package name, then the Android node, then one or two caller keys. One lazily created instance is
 * shared by all callers. Each write calls FirebaseDatabase.getInstance() for the default app,
 * which initFirebase sets up from a context. Every key passes through sanitizeKey first, and
 * Bundles are copied into a map before being stored.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 这个类用来将上传的东西存到 Firebase 数据库中。
 */

public class DBHelper {
    public static final String TAG = "DBHelper";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DBHelper instance;

    public static final String PLATFORM_NODE = "Android";

    // 单例设计模式
    private DBHelper() {
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each creating one.
     */
    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper();
                }
            }
        }
        return instance;
    }

    public void initFirebase(Context ctx) {
        FirebaseApp.initializeApp(ctx);
    }

    public void saveString(Context ctx, String key, String value) {
        LogHelper.i(TAG, "saveData key=" + key + " string value=" + value);
        // An empty key or a null value writes nothing, and no error is returned.
        if (StringUtils.isNotEmpty(key) && value != null) {
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
            // setValue replaces whatever is at that node; for example package com.demo.game and
            // key 1-u-99 write to comdemogame/Android/1-u-99.
            myRef.child(sanitizeKey(ctx.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(key)).setValue(value);
        }
    }

    public void saveMap(Context ctx, String key, Map<String, String> data) {
        LogHelper.i(TAG, "saveData key=" + key + " map value=" + CommonUtils.mapToJson(data));
        if (StringUtils.isNotEmpty(key) && data != null) {
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
            myRef.child(sanitizeKey(ctx.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(key)).setValue(data);
        }
    }

    public void saveBundle(Context ctx, String key, Bundle data) {
        LogHelper.i(TAG, "saveData key=" + key + " bundle value=" + CommonUtils.bundleToJson(data));
        if (StringUtils.isNotEmpty(key) && data != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            Set<String> keySet = data.keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {
                String mapKey = iter.next();
                Object ob = data.get(mapKey);
                // A value is kept as its original object unless it is null or its string form is
                // empty; then an empty string is stored so the key still appears. For example
                // {a:5, b:null, c:""} becomes {a:5, b:"", c:""}.
                if (ob != null && !String.valueOf(ob).isEmpty()) {
                    map.put(mapKey, ob);
                } else {
                    map.put(mapKey, "");
                }
            }
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
            myRef.child(sanitizeKey(ctx.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(key)).setValue(map);
        }
    }

    /**
     * Uses the same Bundle conversion as saveBundle but writes one level deeper, at
     * firstNode/secondNode; only secondNode is checked for emptiness.
     */
    public void saveBundleUnderKey(Context ctx, String firstNode, String secondNode, Bundle data) {
        LogHelper.i(TAG, "saveData key=" + secondNode + " bundle value=" + CommonUtils.bundleToJson(data));
        if (StringUtils.isNotEmpty(secondNode) && data != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            Set<String> keySet = data.keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {
                String mapKey = iter.next();
                Object ob = data.get(mapKey);
                if (ob != null && !String.valueOf(ob).isEmpty()) {
                    map.put(mapKey, ob);
                } else {
                    map.put(mapKey, "");
                }
            }
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
            myRef.child(sanitizeKey(ctx.getPackageName())).child(PLATFORM_NODE)
                    .child(sanitizeKey(firstNode)).child(sanitizeKey(secondNode)).setValue(map);
        }
    }

    public void removeData(Context ctx, String key) {
        LogHelper.i(TAG, "removeData key=" + key);
        if (StringUtils.isNotEmpty(key)) {
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
            // removeValue deletes this node together with everything under it.
            myRef.child(sanitizeKey(ctx.getPackageName())).child(PLATFORM_NODE).child(sanitizeKey(key)).removeValue();
        }
    }

    /**
     * Strips '.', '#', '$', '[' and ']', which Firebase does not allow in keys, and leaves all
     * other characters as they are; com.demo.game becomes comdemogame.
     */
    private String sanitizeKey(String key) {
        return key.replace(".","")
                .replace("#", "")
                .replace("$", "")
                .replace("[", "")
                .replace("]", "");
    }
}
