/*
 * Receives Firebase Cloud Messaging callbacks: incoming messages are left to the base class, and
 * each newly issued registration token is logged and passed to PushTokenReporter so it can be
 * uploaded.
 */
package com.lanrato.riversdk.core.firebase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.push.PushTokenReporter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SdkFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "SdkFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        LogHelper.d(TAG, "onNewToken:" + token);
        /*token上报*/
        PushTokenReporter.getInstance().reportToken(this, token);
    }
}
