/*
 * Singleton front end for Firebase instance-id tokens, remote config and topic subscription, with
 * results delivered asynchronously through callbacks. The token and remote-config calls first run
 * checkFirebaseAppStatus, which initialises the default FirebaseApp if it is missing. If that
 * fails they return without invoking any callback. The topic calls skip that check and instead
 * catch exceptions thrown while starting the task, reporting them through onFailed with the FAILED
 * code.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

@Keep
public class FirebaseWrapper {
    private static final String TAG = "FirebaseWrapper";
    private volatile static FirebaseWrapper instance;

    /**
     * Of these result codes, only FAILED is passed to callbacks by the methods here.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;

    private FirebaseWrapper() {

    }

    /**
     * FirebaseApp.getInstance throws IllegalStateException when the default app is not
     * initialised, so the catch initialises it and checks again. The result is false for a null
     * context or when initialisation still leaves no default app.
     */
    private boolean checkFirebaseAppStatus(Context context) {
        try {
            if (context != null) {
                FirebaseApp.getInstance();
            } else {
                return false;
            }
        } catch (IllegalStateException e) {
            //初始化Firebase
            try {
                init(context);
                FirebaseApp.getInstance();
            } catch (Exception e2) {
                return false;
            }
        }

        return true;
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static FirebaseWrapper getInstance() {
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFailed(int responseCode, String message);
    }

    /**
     * The callback is never invoked if the status check fails. On success, the token goes to the
     * callback and the instance id becomes the Analytics user id.
     */
    public void getInstanceId(final Context context, final ResultCallback<String> callback) {
        if (!checkFirebaseAppStatus(context)) {
            return;
        }
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    // The message is looked up as a string resource by name.
                    String message = ResourceUtils.getString(context, "r1_firebase_get_token_failed");
                    callback.onFailed(FAILED, message);
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                //设置userId
                FirebaseAnalytics.getInstance(context).setUserId(task.getResult().getId());

                callback.onSuccess(token);

            }
        });
    }

    public interface ConfigCallback {
        void onComplete(FirebaseRemoteConfig remoteConfig);
    }

    /**
     * FirebaseApp.initializeApp returns null when no default options can be loaded;
     * checkFirebaseAppStatus then fails on its follow-up getInstance call.
     */
    public FirebaseApp init(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    //远程配置
    public void initAndUpdateRemoteConfigCallback(final Activity activity, ConfigCallback listener) {
        if (!checkFirebaseAppStatus(activity)) {
            return;
        }
        final FirebaseRemoteConfig remoteConfigInstance = FirebaseRemoteConfig.getInstance();
        // With a 3600-second minimum interval, a fetch within an hour of the last one is served
        // from the cached values.
        remoteConfigInstance.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600) // 1 hour
                        .build());
        // 从 Firebase 控制台获取最新配置
        remoteConfigInstance.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (listener != null && task.isSuccessful()) {
                    listener.onComplete(remoteConfigInstance);
                }
            }
        });
    }

    /**
     * Unlike getInstanceId, there is no FirebaseApp check; if starting the task throws, the
     * failure is reported synchronously through onFailed.
     */
    public void subscribeToTopic(final Context context, String topic, final ResultCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String message = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_success");
                            if (task.isSuccessful()) {
                                callback.onSuccess(message);
                            } else {
                                message = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_failed");
                                callback.onFailed(FAILED, message);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, e.getMessage().toString());
        }
    }

    /**
     * Works the same way as subscribeToTopic, with the unsubscribe messages.
     */
    public void unsubscribeFromTopic(final Context context, String topic, final ResultCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String message = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_success");
                            if (task.isSuccessful()) {
                                callback.onSuccess(message);
                            } else {
                                message = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_failed");
                                callback.onFailed(FAILED, message);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, e.getMessage().toString());
        }
    }
}
