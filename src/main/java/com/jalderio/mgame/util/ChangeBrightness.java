/*
 * Runnable that sets the current Unity activity's window brightness from the integer field
 * brightness. The value is scaled by 1/255, so 0 to 255 maps to 0.0 to 1.0; for example, 128 gives
 * about 0.502.
 */
package com.jalderio.mgame.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ChangeBrightness  implements Runnable {
    public int brightness;
    @Override
    public void run() {
        Activity activity = UnityPlayer.currentActivity;
        Window localWindow = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.screenBrightness = (brightness * (1.0F / 255.0F));

        localWindow.setAttributes(localLayoutParams);
    }
}
