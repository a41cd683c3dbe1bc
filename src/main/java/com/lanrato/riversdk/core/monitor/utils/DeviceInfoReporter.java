/*
 * Builds one device-profile event from DeviceInfo values and hands it to RiverDataMonitor under
 * category custom_sdk_statistics and name device_info.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.DeviceInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/**
 * 设备硬件信息上报（SDK 初始化时）
 */
public class DeviceInfoReporter {

    public static void trackDeviceInfo(Context context) {
        if (context == null) {
            return;
        }
        // Starts from TrackEventUtil's map. Values wrapped in String.valueOf are stored as text,
        // so a count of 8 becomes "8".
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put("cpuCount", String.valueOf(DeviceInfo.getCpuCount()));
        map.put("totalMemory", DeviceInfo.getTotalMemory(context));
        map.put("glEsVersion", String.valueOf(DeviceInfo.getGlEsVersion(context)));
        map.put("webViewVersion", DeviceInfo.getWebViewVersion());
        map.put("manufacturer", DeviceInfo.getManufacturer());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "device_info", map);
    }
}
