/*
 * Updates a shared static battery percentage whenever a battery-changed broadcast arrives; other
 * intents are ignored.
 */
package com.jalderio.mgame.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level in percent from ACTION_BATTERY_CHANGED.
 */
public class BatteryReceiver extends BroadcastReceiver {

    /**
     * Static and shared by every reader; it is 0 until the first valid broadcast arrives.
     */
    public static int curBattery = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing level gives -1, which the check below rejects, so the previous value is kept.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            // Integer percentage rounded down; for example level 37 on scale 50 gives 74.
            curBattery = level * 100 / scale;
        }
    }
}
