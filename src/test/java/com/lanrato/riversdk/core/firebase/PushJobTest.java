package com.lanrato.riversdk.core.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.m37.dtszj.a37.UnityTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.server.EventRoutes;
import platform.server.PlatformServer;

/** Job 15 (the SDK's messaging service) and sqSDKGetFirebaseToken of 17. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private PlatformServer server;
    private UnityTestActivity activity;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        EventRoutes.reset();
        activity = Robolectric.buildActivity(UnityTestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void messageIsShownAndNewTokenReported() throws Exception {
        SdkFirebaseMessagingService service = Robolectric.setupService(SdkFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("Event", "Double rewards today"));
        service.onMessageReceived(new RemoteMessage(null, null));   // data only
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Double rewards today", shadowOf(shown.get(0)).getContentText());

        service.onNewToken("fcm-token-1");
        for (int i = 0; i < 100 && EventRoutes.pushTokens().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("fcm-token-1", EventRoutes.pushTokens().get(0).get("token"));
        assertEquals("fcm-token-1", com.lanrato.riversdk.core.firebase.storage.PreferenceStorage.getInstance()
                .getFcmToken(activity));
    }

    @Test
    public void firebaseTokenComesBackToTheGame() {
        final Map<String, String> result = new HashMap<>();
        final int[] code = {-99};
        RiverSDKApi.getInstance().sqSDKGetFirebaseToken(activity, new SDKCallback() {
            @Override
            public void onResult(int c, Map<String, String> data) {
                code[0] = c;
                result.putAll(data);
            }
        });
        assertEquals(1, code[0]);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), result.get("fcmToken"));
    }
}
