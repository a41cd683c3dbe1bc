// Stand-in for Firebase Cloud Messaging: the service a push message and a new token are handed to.
// As the library does for a message with a notification part, the base onMessageReceived shows it
// (app icon, launches the app); data-only messages are left to the subclass.
package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String CHANNEL_ID = "fcm_fallback_notification_channel";
    private static int posted;

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification n = message == null ? null : message.getNotification();
        if (n == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Misc", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        builder.setSmallIcon(icon).setContentTitle(n.getTitle()).setContentText(n.getBody()).setAutoCancel(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify("FCM-Notification:" + ++posted, 0, builder.build());
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
