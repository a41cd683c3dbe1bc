/*
 * Reads the current Wi-Fi RSSI through the current Unity activity's application context and maps
 * it to a signal level. It returns 0 when there is no activity, no connection info or any error.
 */
package com.jalderio.mgame.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.unity3d.player.UnityPlayer;

/**
 * Wi-Fi signal as a level 0..6, the same scale as the mobile level in UnityPlugin.GetSignalStr.
 */
public class WifiSignalStrUtil {

    /**
     * Seven levels, so calculateSignalLevel returns 0 to 6.
     */
    public static final int LEVELS = 7;

    @SuppressWarnings("deprecation")
    public static int GetWifiSignalStr() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return 0;
        }
        try {
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                return 0;
            }
            // Maps the RSSI to LEVELS steps, weakest at 0 and strongest at LEVELS - 1.
            return WifiManager.calculateSignalLevel(info.getRssi(), LEVELS);
        } catch (Exception e) {
            Logger.d("GetWifiSignalStr error:" + e);
            return 0;
        }
    }
}
