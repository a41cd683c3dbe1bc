/*
 * Base class for push notifications that open the game, and for a throttled reminder about a
 * disabled permission. handleCreateIntent turns a launch intent's string extras into JSON and
 * stores it in PreferenceStorage. reportServerCode later reads that JSON back, rebuilds a Bundle
 * and passes it to handleNotificationBundle. That method lets the subclass open it and then clears
 * the stored data so it is handled once. handleNewIntent skips storage and handles the bundle
 * immediately. Subclasses supply the notice UI and the reactions to the send id and the bundle.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.firebase.storage.PreferenceStorage;
import com.lanrato.riversdk.core.helper.PermissionStatusChecker;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseManager {

    protected static final String TAG = "FirebaseManager";
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";
    public static final String SEND_ID_KEY = "SEND_ID";

    public static final String SHARE_EVENT = "fb_share";
    public static final String SOCIAL_EVENT = "fb_social";
    public static final String OPEN_WINDOW_EVENT = "open_window";
    public static final String HIDE_WINDOW_EVENT = "hide_window";

    public static final String FLOAT_LAYER_HIDE = "隐藏浮层";
    public static final String FLOAT_LAYER_SHOW = "打开浮层";
    public static final String WEBVIEW_TYPE = "webview";
    public static final String BROWSER_TYPE = "browser";

    /**
     * Set through setConfig and kept for subclasses; nothing here reads it.
     */
    protected RoleData config;
    protected PreferenceStorage reportStore;
    protected Gson gson;

    public FirebaseManager() {
        reportStore = PreferenceStorage.getInstance();
        gson = GsonUtils.getGson();
    }

    public void setConfig(RoleData config) {
        this.config = config;
    }

    public abstract void showNotice(Activity activity);

    public abstract void dismissNotice(Activity activity);

    protected abstract void onSendIdReceived(Context context, String sendId);

    protected abstract void openGameBundle(Activity activity, Bundle notificationBundle);

    /**
     * Only string extras survive. A bundle with none still yields the JSON "{}", which is
     * non-empty, so it is stored and onSendIdReceived runs, with a null send id if SEND_ID is
     * absent.
     */
    public void handleCreateIntent(Context activity, Intent intent) {
        LogHelper.d(TAG, "onCreate");
        if (!ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            return;
        }
        String data = null;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            LogHelper.d(TAG, "onCreate intent key:" + key + ",value:" + value);
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        try {
            data = gson.toJson(map);
            LogHelper.d(TAG, "onCreate notification data=" + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotEmpty(data)) {
            reportStore.setNotificationData(activity, data);
            onSendIdReceived(activity,
                             bundle.getString(SEND_ID_KEY));
        }
    }

    public void handleNewIntent(Activity activity, Intent intent) {
        // The action is computed null-safely so the log line works even when the intent is null.
        String action = intent == null ? "null" : intent.getAction();
        LogHelper.d(TAG, "onNewIntent action:" + action);
        if (intent == null) {
            return;
        }
        if (ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                onSendIdReceived(activity, bundle.getString(SEND_ID_KEY));
                handleNotificationBundle(activity, bundle);
            }
        }
    }

    /**
     * Clearing the stored data after opening keeps a later reportServerCode from replaying the
     * same notification.
     */
    protected void handleNotificationBundle(Activity activity, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        openGameBundle(activity, bundle);
        reportStore.setNotificationData(activity.getApplicationContext(), "");
    }

    public void reportServerCode(Activity activity) {
        // Loops over a one-element array so that continue acts as an early exit for empty or
        // unparseable data.
        for (String data : new String[]{
                reportStore.getNotificationData(activity.getApplicationContext())}) {
            LogHelper.d(TAG, "onReportServerCode:data=" + data);
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            Map<String, Object> map = null;
            try {
                // Values written by handleCreateIntent are all strings, so the String cast below
                // holds for data stored that way.
                map = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map == null) {
                continue;
            }
            Bundle bundle = new Bundle();
            for (String key : map.keySet()) {
                bundle.putString(key, (String) map.get(key));
            }
            handleNotificationBundle(activity, bundle);
        }
    }

    //检查权限状态，按提醒次数和间隔决定是否弹出提醒
    public void checkPermissionStatus(Activity activity) {
        // A host-supplied user-info flag turns the reminder off entirely.
        boolean hide = SDKInformation.getInstance().getUserInfoBundle()
                .getBoolData("RiverSDK.HideNoticeDialog", false);
        if (hide) {
            return;
        }

        // 当前Activity不是有效的
        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.e(TAG, "checkPermissionStatusInterGame activity[" + activity + "] is invaild!!");
            return;
        }

        LogHelper.d(TAG, "checkPermissionStatusInterGame");
        // A granted permission resets the count, so the first time it is found disabled again the
        // notice shows immediately.
        if (PermissionStatusChecker.isPermissionEnabled(activity.getApplicationContext())) {
            reportStore.setPermissionDialogCount(activity.getApplicationContext(), 0);
            return;
        }

        //首次直接提醒；提醒超过3次后每30天提醒一次，否则每7天提醒一次
        long currTime = System.currentTimeMillis();
        long lastTime = reportStore.getPermissionDialogTime(activity.getApplicationContext());
        int showCount = reportStore.getPermissionDialogCount(activity.getApplicationContext());
        if (showCount == 0) {
            showNoticeAndRecord(activity);
            return;
        }
        // Example: with a count of 4 and a last notice 10 days ago, nothing shows; with a count of
        // 2 and the same 10 days, the 7-day rule shows it.
        if (showCount > 3) {
            // The L suffix makes the product long. 86,400,000 ms per day times 30 is
            // 2,592,000,000, which would overflow an int.
            if ((currTime - lastTime) > (1000 * 60 * 60 * 24 * 30L)) {//30天
                showNoticeAndRecord(activity);
            }
            return;
        }
        if ((currTime - lastTime) > (1000 * 60 * 60 * 24 * 7L)) {//7天
            showNoticeAndRecord(activity);
        }
    }

    /**
     * The time and count are recorded right after showNotice is called, whether or not the user
     * acts on the notice.
     */
    private void showNoticeAndRecord(Activity activity) {
        showNotice(activity);
        long currTime = System.currentTimeMillis();
        reportStore.setPermissionDialogTime(activity.getApplicationContext(), currTime);
        int showCount = reportStore.getPermissionDialogCount(activity.getApplicationContext()) + 1;
        reportStore.setPermissionDialogCount(activity.getApplicationContext(), showCount);
    }
}
