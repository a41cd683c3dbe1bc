/*
 * Finds the network interface named wlan0 and formats its hardware address as colon-separated
 * uppercase hex pairs. A lookup failure, no wlan0 interface or an empty address all give
 * DEFAULT_MAC; the context argument is not used.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi MAC address; since Android 6 apps only see "02:00:00:00:00:00".
 */
public class MacAddressUtils {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    public static String getMac(Context context) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return DEFAULT_MAC;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X pads each byte to two digits, so 0x0A becomes "0A" and a negative byte
                    // such as 0xA4 prints as "A4".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_MAC;
    }
}
