package com.jalderio.mgame.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalderio.mgame.getui.GsmSignalStrListener;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnityPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void tearDown() {
        UnityPlayer.currentActivity = null;
    }

    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void netTypeAndSignalLevelFollowTheActiveNetwork() {
        setNetwork(null);
        assertEquals("NONE", UnityPlugin.GetCurrentNetType());
        assertEquals(0, UnityPlugin.GetSignalStr());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("_2G", UnityPlugin.GetCurrentNetType());
        GsmSignalStrListener.CurSiganlStr = 50;
        assertEquals(3, UnityPlugin.GetSignalStr());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        assertEquals("_3G", UnityPlugin.GetCurrentNetType());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("_4G", UnityPlugin.GetCurrentNetType());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", UnityPlugin.GetCurrentNetType());
    }

    @Test
    public void showNotificationSplitsTitleAndMessage() {
        UnityPlugin.ShowNotification("Hello____World");

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void sharedValuesAreKeptInTheGamePreferences() {
        assertEquals("", UnityPlugin.GetShareValue("k"));
        UnityPlugin.SaveShareValue("k", "v");
        assertEquals("v", UnityPlugin.GetShareValue("k"));
        assertEquals("v", activity.getSharedPreferences("mgame", Context.MODE_PRIVATE).getString("k", null));
    }

    @Test
    public void shareMsgOpensAChooserForTheSplitFields() {
        UnityPlugin.shareMsg("Share____Subject____Text____");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void metaDataAndAssetsAreReadFromThePackage() {
        assertEquals(2001, UnityPlugin.GetIntFromMeta("RiverSDK.Pid"));
        assertEquals(0, UnityPlugin.GetIntFromMeta("no.such.key"));
        assertTrue(UnityPlugin.CheckAssetFileExit("urlConfig.txt"));
        assertFalse(UnityPlugin.CheckAssetFileExit("missing.txt"));
        assertEquals("https://game-config.example/yhjy/server_list.json", UnityPlugin.GetUrlConfig());
    }
}
