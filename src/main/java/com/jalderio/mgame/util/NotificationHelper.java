/*
 * Posts a status-bar notification that reopens the app's launch activity when tapped. It also
 * offers two string helpers: one turns bracket color tags into HTML font tags, and one fetches a
 * ticker text from resources with a fallback. Each SendNotification call uses a new id,
 * NOTIFICATION_ID plus a running counter, so earlier notifications stay instead of being replaced.
 */
package com.jalderio.mgame.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class NotificationHelper {

    public static final int NOTIFICATION_ID = 1200;

    /**
     * Static counter shared by all callers and never reset while the process lives, so the ids run
     * 1200, 1201 and so on.
     */
    static int curIndex =0;
    public static void SendNotification(Context cxt, String title, String message) {
        try {
            Context applicationContext = cxt;
            PackageManager pm = applicationContext.getPackageManager();
            // Returns null when the package has no launch activity; the next line then throws, and
            // the catch drops the notification with only a stack trace.
            Intent appStartIntent = pm
                    .getLaunchIntentForPackage(applicationContext
                            .getPackageName());
            appStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, which is updated in place.
            PendingIntent intent = PendingIntent.getActivity(applicationContext, 0,
                    appStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Logger.d("title:" + title + "message" + message);

            Notification.Builder builder = new Notification.Builder(cxt);
            builder.setContentTitle(title)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(GetTicker(cxt))
                    .setOngoing(false)
                    .setSmallIcon(Util.GetdrawableByName("app_icon1",cxt));
            Notification noti = builder.build();
            // Assigning defaults and flags after build replaces what the builder set, leaving
            // sound as the only default and auto-cancel on tap as the only flag.
            noti.defaults = Notification.DEFAULT_SOUND;
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) cxt
                    .getSystemService(ns);
            mNotificationManager.notify(NOTIFICATION_ID + curIndex, noti);
            curIndex++;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns [rrggbb] into <font color="#rrggbb"> and [-] into </font>. The [-] replacement must
     * run first, or its brackets would become a font tag. Trace for "[ff0000]Hi[-]": it becomes
     * "[ff0000]Hi</font>", then "<font color="#ff0000]Hi</font>", then "<font
     * color="#ff0000">Hi</font>". Every other bracket in the text is converted too.
     */
    public static String colorTagsToHtml(String str){
        Logger.d("notification before:"+str);
        String before, after;

        //替换颜色：[ff0000] －》<font color="#ff0000">
        after = str.replace("[-]", "</font>");
        before = after;
        after = before.replace("[", "<font color=\"#");
        before = after;
        after = before.replace("]", "\">");

        Logger.d("notification after:"+after);

        return after;
    }

    /**
     * Returns the string resource named notification_new_message, or the built-in default text
     * when the lookup or getString throws.
     */
    public static String GetTicker(Context cxt){

        String tick = "新消息";
        String tagId = "notification_new_message";
        try {
            int resId = Util.GetStringByName(tagId, cxt);
            tick = cxt.getString(resId);
        } catch (Exception e) {
            Log.e("GCM","获取"+tagId+"出错");
        }
        return tick;
    }
}
