/*
 * Works inside the launched game test activity after the server's event routes have been cleared.
 * A message with a title and body becomes one notification, while a message with neither shows
 * nothing. A new token is reported to the server and saved in PreferenceStorage.
 * sqSDKGetFirebaseToken fills its result before returning, because the test reads the result right
 * after the call.
 */
package com.lanrato.riversdk.core.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.m37.dtszj.a37.JobTestSupport;
import com.m37.dtszj.a37.UnityTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import platform.server.EventRoutes;

/** Push through the SDK's messaging service, and the facade's sqSDKGetFirebaseToken. */
public class PushJobTest extends JobTestSupport {
    private UnityTestActivity activity;

    @Before
    public void setUp() throws Exception {
        // Token reports left over from earlier tests would otherwise make pushTokens non-empty
        // before onNewToken runs.
        EventRoutes.reset();
        activity = launch();
    }

    @Test
    public void messageIsShownAndNewTokenReported() throws Exception {
        SdkFirebaseMessagingService service = Robolectric.setupService(SdkFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("Event", "Double rewards today"));
        // A message with no title and no body must add no notification, which is why exactly one
        // notification is counted.
        service.onMessageReceived(new RemoteMessage(null, null));   // data only
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Double rewards today", shadowOf(shown.get(0)).getContentText());

        service.onNewToken("fcm-token-1");
        // Waits until the server has recorded a token report before reading the first one.
        await(() -> !EventRoutes.pushTokens().isEmpty());
        assertEquals("fcm-token-1", EventRoutes.pushTokens().get(0).get("token"));
        // The same token is also stored locally through PreferenceStorage for the activity's
        // context.
        assertEquals("fcm-token-1", com.lanrato.riversdk.core.firebase.storage.PreferenceStorage.getInstance()
                .getFcmToken(activity));
    }

    @Test
    public void firebaseTokenComesBackToTheGame() {
        Result result = new Result();
        RiverSDKApi.getInstance().sqSDKGetFirebaseToken(activity, result);
        assertEquals(1, result.code);
        // The result must hold the token that FirebaseInstanceId gives at the moment of the check.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), result.data.get("fcmToken"));
    }
}
