/*
 * Reacts to connectivity-change broadcasts by reading the current network type and sending it to
 * the game; other intents are ignored.
 */
package com.jalderio.mgame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalderio.mgame.plugin.PluginCallback;
import com.jalderio.mgame.plugin.UnityPlugin;

/**
 * Tells the game the new network type (NONE / WIFI / _2G / _3G / _4G) when connectivity changes.
 */
public class ConnectListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        String netType = UnityPlugin.GetCurrentNetType();
        Logger.d("network changed: " + netType);
        // No type means nothing is sent to the game for this change.
        if (netType != null) {
            PluginCallback.Sendunity3dNetChange(netType);
        }
    }
}
