/*
 * Startup hook for this module: it runs the base SdkInitializer onCreate first, then calls
 * initDebug with "RiverSDK_UJOY", the same tag that sqSDKInit passes to initLogParams.
 */
package com.lanrato.riversdk.ujoy;

import android.content.Context;

import com.lanrato.riversdk.core.api.SdkInitializer;

import sdk.meta.annotation.component.marker.River;

@River
public class UjoyApplication extends SdkInitializer {

    public static final String TAG = "UjoyApplication";

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initDebug(context, "RiverSDK_UJOY");
    }
}
