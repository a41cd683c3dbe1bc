/*
 * Holds one AES key for the process and runs AesCrypto encryption and decryption with it. The key
 * lives in a single cached field. loadKey fills it from the "riversdk_key" string resource.
 * encrypt and decrypt call fetchAesKey first whenever the field is still empty, so calling loadKey
 * early is optional.
 */
package com.lanrato.riversdk.core.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.AesCrypto;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ClassInstantiator;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.RiverConstants;

public class AesHelper {

    public static final String LOG_TAG = "AESWrapper";
    public static final String KEY_FIELD_NAME = "RIVER_KEY";

    /**
     * volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static AesHelper instance;

    public static AesHelper getInstance() {

        if (instance == null) {

            synchronized (AesHelper.class) {

                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null)
                    instance = new AesHelper();

            }

        }

        return instance;

    }

    /**
     * aes密钥
     */
    private String aesKey = null;

    public void loadKey(Context context) {

        // Returns without a change when there is no context or a key is already held, so a loaded
        // key is never replaced.
        if (context == null || !TextUtils.isEmpty(aesKey))
            return;

        aesKey = ResourceUtils.getString(context, "riversdk_key");

    }

    /**
     * 对参数加密
     */
    public String encrypt(String data) {

        // The key is looked up lazily and stored, so later calls skip the lookup once a non-empty
        // key is held.
        if (TextUtils.isEmpty(aesKey))
            aesKey = fetchAesKey();

        return AesCrypto.encrypt(data, aesKey);

    }

    /**
     * Prefers the current activity's string resource. With no activity, it reads the static
     * RIVER_KEY field of RiverConstants by reflection. The result is returned but not cached here;
     * encrypt and decrypt store it.
     */
    public String fetchAesKey() {

        LogHelper.i(LOG_TAG, "aes key empty! use getAESKey()");

        String key;

        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();

        if (currentActivity != null) {

            key = ResourceUtils.getString(currentActivity, "riversdk_key");

        } else {

            LogHelper.i(LOG_TAG, "getCurrentActivity empty!,use reflectGetValue()");

            key = ClassInstantiator.getStaticField(RiverConstants.class.getCanonicalName(), "RIVER_KEY");

        }

        return key;

    }

    public String decrypt(String data) {

        if (TextUtils.isEmpty(aesKey))
            aesKey = fetchAesKey();

        return AesCrypto.decrypt(data, aesKey);

    }

}
