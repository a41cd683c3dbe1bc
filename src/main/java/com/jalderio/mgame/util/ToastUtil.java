package com.jalderio.mgame.util;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Toasts asked for by the game (no Context from Unity: uses the current Unity activity).
 */
public class ToastUtil {

    public static void ShowToast(final String text) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Logger.d("ShowToast without activity: " + text);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
