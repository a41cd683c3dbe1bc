/*
 * Robolectric tests for the static UnityPlugin bridge, run against a freshly built activity that
 * setUp installs as UnityPlayer.currentActivity and tearDown clears. Each test sets up Android
 * state through Robolectric shadows, such as the active network, the clipboard, granted
 * permissions, a camera, a battery broadcast or memory info. It then checks what the plugin
 * returns, or which intent it started. Several plugin calls take one string whose fields are
 * joined by a four-underscore separator, and the tests check how those fields are split.
 */
package com.jalderio.mgame.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.jalderio.mgame.getui.BatteryReceiver;
import com.jalderio.mgame.getui.GsmSignalStrListener;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnityPluginTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically: forget the data dir of the previous test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so access is forced and the map is emptied before
        // each activity is built; otherwise FileProvider roots cached for an earlier test's
        // activity would stay in the cache when the share and install tests build content URIs.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setup() drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed as the current activity so the plugin calls in each test run against this
        // activity's shadowed system services.
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void tearDown() {
        // Cleared so no activity from this class lingers in the static field for tests that run
        // later.
        UnityPlayer.currentActivity = null;
    }

    /**
     * Replaces the active network that the shadowed ConnectivityManager reports; passing null
     * means there is no active network at all.
     */
    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void netTypeAndSignalLevelFollowTheActiveNetwork() {
        // With no active network the plugin reports NONE and a signal level of 0.
        setNetwork(null);
        assertEquals("NONE", UnityPlugin.GetCurrentNetType());
        assertEquals(0, UnityPlugin.GetSignalStr());

        // A mobile connection of subtype EDGE is reported as _2G.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("_2G", UnityPlugin.GetCurrentNetType());
        // The signal level is derived from the listener's static raw strength: a raw value of 50
        // gives level 3; the test leaves this static set afterwards.
        GsmSignalStrListener.CurSiganlStr = 50;
        assertEquals(3, UnityPlugin.GetSignalStr());

        // A mobile connection of subtype UMTS is reported as _3G.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        assertEquals("_3G", UnityPlugin.GetCurrentNetType());

        // A mobile connection of subtype LTE is reported as _4G.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("_4G", UnityPlugin.GetCurrentNetType());

        // A Wi-Fi connection is reported as WIFI; its subtype is given as 0 here.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", UnityPlugin.GetCurrentNetType());
    }

    @Test
    public void showNotificationSplitsTitleAndMessage() {
        // Title and body travel as one argument and are split on the four-underscore separator:
        // "Hello" becomes the title and "World" the text.
        UnityPlugin.ShowNotification("Hello____World");

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected after a single call.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void sharedValuesAreKeptInTheGamePreferences() {
        // A key that was never saved reads back as an empty string, not null.
        assertEquals("", UnityPlugin.GetShareValue("k"));
        UnityPlugin.SaveShareValue("k", "v");
        assertEquals("v", UnityPlugin.GetShareValue("k"));
        // The value sits in the private preferences file named mgame, so any code that reads that
        // file directly sees it.
        assertEquals("v", activity.getSharedPreferences("mgame", Context.MODE_PRIVATE).getString("k", null));
    }

    @Test
    public void shareMsgOpensAChooserForTheSplitFields() throws Exception {
        // The fields are the chooser title, the subject and the text; nothing follows the last
        // separator, so no image is attached and the share stays plain text.
        UnityPlugin.shareMsg("Share____Subject____Text____");

        // getNextStartedActivity removes the recorded intent, so the second share below reads its
        // own chooser and not this one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The real send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));

        // an image is handed over through the app's FileProvider, as Android 7 and later require
        File image = new File(activity.getFilesDir(), "shot.jpg");
        // The image is a real file inside the activity's files dir.
        image.createNewFile();
        // With an image path in the fourth field the send type becomes image/jpg and the stream
        // extra is a content URI, not a file URI.
        UnityPlugin.shareMsg("Share____Subject____Text____" + image.getPath());
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void metaDataAndAssetsAreReadFromThePackage() {
        // 2001 is the value of the RiverSDK.Pid meta-data in the test package; a key with no
        // meta-data gives 0.
        assertEquals(2001, UnityPlugin.GetIntFromMeta("RiverSDK.Pid"));
        assertEquals(0, UnityPlugin.GetIntFromMeta("no.such.key"));
        assertTrue(UnityPlugin.CheckAssetFileExit("urlConfig.txt"));
        assertFalse(UnityPlugin.CheckAssetFileExit("missing.txt"));
        // The URL config is the content of the bundled urlConfig.txt asset.
        assertEquals("https://game-config.example/yhjy/server_list.json", UnityPlugin.GetUrlConfig());
    }

    @Test
    public void clipboardGivesBackTheCopiedText() {
        // Reset so the plugin does not reuse a clipboard handle left over from an earlier test.
        UnityPlugin.clipboard = null;
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "copied elsewhere"));
        // Text put on the primary clip by other code is returned as is.
        assertEquals("copied elsewhere", UnityPlugin.GetTextFromClipboard());
        // Copying through the plugin replaces the primary clip, so the next read returns the new
        // text.
        UnityPlugin.CopyTextToClipboard("invite 42");
        assertEquals("invite 42", UnityPlugin.GetTextFromClipboard());
    }

    @Test
    public void cameraAndPermissionChecksFollowTheGrantedPermissions() {
        // One camera is registered with the shadow, so the count is 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertEquals(1, UnityPlugin.GetCameraNum());
        // Although a camera exists, it counts as unusable while the CAMERA permission is not
        // granted.
        assertFalse(UnityPlugin.IsCameraCanUse());
        assertFalse(UnityPlugin.IsHasSomePermission(Manifest.permission.CAMERA));

        // Permissions are granted on the application's shadow, so checks made through the activity
        // see them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(UnityPlugin.IsCameraCanUse());
        assertTrue(UnityPlugin.IsHasSomePermission(Manifest.permission.CAMERA));
    }

    @Test
    public void brightnessIsKeptInSystemSettingsAndSetOnTheWindow() {
        // The saved value is read back unchanged from system settings.
        UnityPlugin.saveBrightness(120);
        assertEquals(120, UnityPlugin.getScreenBrightness());
        // Starting and stopping auto brightness switches the brightness mode in system settings,
        // and isAutoBrightness reads that mode back.
        UnityPlugin.startAutoBrightness();
        assertTrue(UnityPlugin.isAutoBrightness());
        UnityPlugin.stopAutoBrightness();
        assertFalse(UnityPlugin.isAutoBrightness());

        // The window brightness is the 0 to 255 setting scaled to 0 to 1: 51 / 255 = 0.2.
        UnityPlugin.setBrightness(51);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void installAndRestartStartTheirIntents() throws Exception {
        // Only the path is handed over; the apk file itself is not created here.
        UnityPlugin.InstallApk(new File(activity.getFilesDir(), "game.apk").getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads the package through the app's FileProvider, as Android 7 and later require
        assertEquals("content", install.getData().getScheme());
        // The read grant lets the installer open the content URI it is given.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The restart intent shows up with a delay, so the loop polls up to 100 times at 20 ms,
        // about 2 seconds in all, before giving up.
        UnityPlugin.RestartApplication();
        Intent restart = null;
        for (int i = 0; i < 100 && (restart = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
        }
        // The restart targets this fixed activity class and clears the task above it, and the
        // current activity is finished.
        assertEquals("com.m37.dtszj.a37.UnityTestActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceValuesComeFromThePackageAndThePhone() {
        // The receiver gets a battery broadcast with level 40 out of scale 50.
        activity.registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Idling the main looper delivers the broadcast before the value is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 40 / 50 gives 80 percent.
        assertEquals(80, UnityPlugin.GetCurBattery());

        // Version, package name and app name come from the test package.
        assertEquals("1.0", UnityPlugin.GetVersion());
        assertEquals("com.sylavik.yhjy", UnityPlugin.GetPackageName());
        assertEquals("yhjy", UnityPlugin.GetAppname(activity));
        assertEquals(Locale.getDefault().toString(), UnityPlugin.GetLanguage());
        assertEquals(Build.BRAND + "_" + Build.MODEL, UnityPlugin.GetPhoneMsg());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID is set on the telephony shadow, and READ_PHONE_STATE is granted so the
        // IMEI read can return it.
        shadowOf(tm).setDeviceId("358240051111110");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("358240051111110", UnityPlugin.GetIMEI());
        // The Android ID is returned as 32 uppercase hexadecimal characters.
        assertTrue(UnityPlugin.GetAndroidID().matches("[0-9A-F]{32}"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Available memory is set to 1 GiB (1 << 30 bytes), so used memory must be the total
        // memory line minus that amount.
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(UnityPlugin.GetSubMemoryLine() - (1L << 30), UnityPlugin.GetCurUseMemorySize());
        // The default Robolectric screen does not count as a big screen.
        assertFalse(UnityPlugin.isBigScreen());
    }
}
