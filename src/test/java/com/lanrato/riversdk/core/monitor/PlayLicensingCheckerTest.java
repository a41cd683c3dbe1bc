/*
 * Prepares enough SDK state for the licence check to run without a game activity: the platform
 * server, the application on RiverSDKApplicationProxy, the SDK config and the data monitor. After
 * checkAccess, the test drains the main looper. It then reads isAllow from the play_licensing
 * value in AppsFlyer custom_sdk_statistics events, and the refusal must come through as "0".
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

import platform.server.PlatformServer;

/** The licence check reports the licensing service's refusal as it is (isAllow "0"); nothing turns it into allow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayLicensingCheckerTest {

    @Test
    public void refusalIsReportedAsNotAllowed() throws Exception {
        PlatformServer server = PlatformServer.start();   // the SDK event log goes there, not to the network
        Application app = RuntimeEnvironment.getApplication();
        Field f = RiverSDKApplicationProxy.class.getDeclaredField("application");   // config is read from its resources
        f.setAccessible(true);
        // The field is static, so it is set on null through reflection. It is reset to null at the
        // end so other tests never see this application.
        f.set(null, app);
        SDKInformation.getInstance().initIfNeeded(app, "com.lanrato.riversdk.core.config.SDKConfig");
        AppsFlyerLib.reset();
        // The monitor is initialised before checkAccess so the check's report can be sent to
        // AppsFlyer.
        RiverDataMonitor.getInstance().init(app);
        PlayLicensingChecker.getInstance(app).checkAccess();
        // Runs queued main-thread work, so the licensing answer has been handled before the events
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        String isAllow = null;
        // If several play_licensing events exist, the loop keeps the value of the last one.
        for (AppsFlyerLib.Event e : AppsFlyerLib.sent()) {
            if (e.name.equals("custom_sdk_statistics") && e.values.containsKey("play_licensing")) {
                isAllow = (String) ((Map<?, ?>) e.values.get("play_licensing")).get("isAllow");
            }
        }
        // Cleanup runs before the assertion, so a failing check still stops the server and clears
        // the field.
        server.stop();
        f.set(null, null);
        assertEquals("0", isAllow);
    }
}
