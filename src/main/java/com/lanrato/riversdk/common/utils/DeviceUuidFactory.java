package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A device id that stays the same for the app: derived from ANDROID_ID (random when that is missing
 * or the known broken value) and kept in the app's preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "river_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, 0);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                uuid = UUID.fromString(id);
            } else {
                String androidId = DeviceInfo.getAndroidId(context);
                if (StringUtils.isNotEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
                } else {
                    uuid = UUID.randomUUID();
                }
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
