/*
 * Receives Firebase messages and turns each one that carries a notification title and body into a
 * local notification. launchNotification posts it through NotificationHelper and appends a
 * PushData record to PushDemoReceiver's static list. While the keyguard is restricting input, it
 * also opens AlertActivity in a new task. Messages with only a data payload produce nothing.
 */
package com.jalderio.mgame.push;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalderio.mgame.getui.PushData;
import com.jalderio.mgame.getui.PushDemoReceiver;
import com.jalderio.mgame.myactivity.AlertActivity;
import com.jalderio.mgame.util.NotificationHelper;

@SuppressLint("NewApi")
public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "GCM";
    public static final int NOTIFICATION_ID = 1;

    /**
     * Called when message is received.
     *
     * @param message GCM message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Both title and body must be non-null; a message missing either one is dropped.
        if (message.getNotification() != null) {
            String title = message.getNotification().getTitle();
            String body = message.getNotification().getBody();
            if(title !=null && body != null)
            sendNotification(title, body);
        }

    }


    /**
     * Create and show a simple notification containing the received GCM
     * message.
     *
     * @param title GCM message title received.
     * @param message GCM message body received.
     */

    public void sendNotification(String title, String message) {

        // A null or empty title is replaced by a fixed label, so the posted notification always
        // has a title.
        if(title != null && !title.isEmpty())
            launchNotification(this, title, message);
        else
            launchNotification(this, "Google Cloud Message", message);
    }

    /**
     * Static and taking a Context, so it can be called outside this service; the record's time is
     * the moment of posting, in milliseconds.
     */
    public static void launchNotification(Context context, String title, String message){
        NotificationHelper.SendNotification(context,title,message);
        PushData data = new PushData(message,title,System.currentTimeMillis());
        // Every call adds one entry to PushDemoReceiver's static list, so the list grows by one
        // per notification.
        PushDemoReceiver.sDataList.add(data);

        String str1 = Context.KEYGUARD_SERVICE;
        KeyguardManager km = (KeyguardManager) context.getSystemService(str1);
        // Returns true while the lock screen restricts input, and AlertActivity is started only
        // then. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
        // an activity.
        if(km.inKeyguardRestrictedInputMode()){
            Intent malert = new Intent(context, AlertActivity.class);
            malert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(malert);
        }
    }




}
