// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): the host engine of the game.
// Keeps the members the Java side calls: the static current activity, UnitySendMessage (recorded in order and
// printed to stdout, as the engine would deliver it to a scene object), and the window/config forwards.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Every UnitySendMessage call: {gameObject, method, message}. */
    private static final List<String[]> SENT = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (SENT) {
            SENT.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    /** Copy of the messages sent so far, oldest first. */
    public static List<String[]> sentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentMessages() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    public void configurationChanged(Configuration newConfig) {
    }
}
