/*
 * Stand-in for the Unity engine and the player (not rebuilt): the host program of the start command.
 * Robolectric plays Android: this starts the platform's server stand-in, launches UnityTestActivity on the program's
 * own manifest and Application, then reads lines from standard input, the way the game's C# side calls the plugin:
 *   <UnityPlugin method> [its argument]               e.g.  SDKCharge o1____role____s1____...  (two: SaveShareValue k v)
 *   type <view id name> <text>                        types into a view of the top window
 *   tap <view id name> [position]                     clicks a view of the top window; with a position, the row
 *                                                     at that position of an AdapterView (ListView, GridView)
 *   push <title>____<body>                            an FCM message with that notification, as Firebase delivers one
 *   screenshot <file name>                            saves a PNG in the game's data dir (ScreenCapture.CaptureScreenshot)
 * "$DATA" in a line stands for the game's data dir (Unity's persistentDataPath, = getFilesDir()), e.g. for a screenshot.
 * Playing Firebase's part on a fresh install, once the application has started the host hands the push token of the
 * FirebaseInstanceId stand-in to onNewToken of the service the package manager resolves for MESSAGING_EVENT.
 * A PopupWindow showing over the top activity is the top window.
 * With the environment variable NO_ENGINE set, the activity starts as outside Unity (no UnityPlayer: activity_main).
 * After each line it runs the looper and prints each return value, started intent, toast, shown dialog and posted
 * notification, the events the analytics stand-ins and the server's event log received, and the views of the top
 * window when they changed. UnitySendMessage prints itself (UnityPlayer).
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.m37.dtszj.a37.UnityTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import platform.server.EventRoutes;
import platform.server.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private final List<Activity> activities = new ArrayList<>();
    private int toasts;
    private int dialogs;
    private String lastViews;
    private final Map<String, Integer> seen = new HashMap<>();
    private final List<Notification> notified = new ArrayList<>();
    private FirebaseMessagingService messaging;

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        System.out.println("platform server stand-in at " + server.url());
        UnityPlayerActivity.withEngine = System.getenv("NO_ENGINE") == null;
        // the phone's own state, which Robolectric leaves empty: battery, brightness, a camera, free memory, device id, signal
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("358240051111110");
        activities.add(Robolectric.buildActivity(UnityTestActivity.class).setup().get());
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        // Firebase's part: the service the manifest gives MESSAGING_EVENT gets the new install's token, and later each push
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(fcm, 0);
        messaging = (FirebaseMessagingService) Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), fcm).create().get();
        messaging.onNewToken(FirebaseInstanceId.getInstance().getToken());
        settle();
        StringBuilder init = new StringBuilder("SDK init result:");
        for (String f : new String[]{"m_Gid", "m_Pid", "m_PtCode", "m_Device"}) {
            Field field = UnityTestActivity.class.getDeclaredField(f);
            field.setAccessible(true);
            init.append(' ').append(f).append('=').append(field.get(top()));
        }
        System.out.println(init);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("ready: type a UnityPlugin method and its argument, or type/tap <id name>, tap <id name> <position>, push <title>____<body>, screenshot <file>");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim().replace("$DATA", activities.get(0).getFilesDir().getPath());
            if (line.isEmpty()) {
                continue;
            }
            try {
                command(line);
            } catch (Throwable t) {
                System.out.println("error: " + (t.getCause() != null ? t.getCause() : t));
            }
            settle();
        }
        server.stop();
    }

    private void command(String line) throws Exception {
        String[] p = line.split(" ", 2);
        String arg = p.length > 1 ? p[1] : null;
        if (p[0].equals("tap")) {
            String[] q = arg.split(" ", 2);
            if (q.length > 1) { // a touch on a row: the AdapterView performs the item click with the row's view
                AdapterView<?> list = (AdapterView<?>) find(q[0]);
                int position = Integer.parseInt(q[1]);
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
            } else {
                find(arg).performClick();
            }
        } else if (p[0].equals("push")) {
            String[] q = arg.split("____", 2);
            // Every push reaches onMessageReceived here, unlike Firebase, which shows a
            // notification message itself, without this call, while the app is in the background.
            messaging.onMessageReceived(new RemoteMessage(q[0], q.length > 1 ? q[1] : null));
        } else if (p[0].equals("screenshot")) {
            File f = new File(activities.get(0).getFilesDir(), arg);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Writes a blank, fully transparent 320x180 image, unlike Unity's
                // ScreenCapture.CaptureScreenshot, which saves what the screen shows.
                Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + f);
        } else if (p[0].equals("type")) {
            String[] q = arg.split(" ", 2);
            ((TextView) find(q[0])).setText(q.length > 1 ? q[1] : "");
        } else {
            for (Method m : UnityPlugin.class.getMethods()) {
                Class<?>[] t = m.getParameterTypes();
                int n = 0;
                for (Class<?> c : t) {
                    n += c == Context.class ? 0 : 1;
                }
                // a method of two arguments (SaveShareValue key value) takes the first word as the first
                String[] a = arg == null ? new String[0] : n == 0 ? new String[]{arg} : arg.split(" ", n);
                if (m.getName().equals(p[0]) && a.length == n) {
                    Object[] args = new Object[t.length];
                    for (int i = 0, j = 0; i < t.length; i++) {
                        args[i] = t[i] == Context.class ? top() : t[i] == int.class ? (Object) Integer.valueOf(a[j++]) : a[j++];
                    }
                    Object r = m.invoke(null, args);
                    if (m.getReturnType() != void.class) {
                        System.out.println("=> " + r);
                    }
                    return;
                }
            }
            System.out.println("no such UnityPlugin method: " + p[0]);
        }
    }

    /** Runs the main looper while background work (HTTP, executors) comes back, then prints what changed. */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            Application app = RuntimeEnvironment.getApplication();
            for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("started activity: " + it + " extras=" + it.getExtras());
                String[] asked = it.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                if (asked != null) { // the player allows what the game asks
                    shadowOf(app).grantPermissions(asked);
                }
                launch(it);
            }
            for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("started service: " + it);
                if (own(it)) {
                    Robolectric.buildService(Class.forName(it.getComponent().getClassName()).asSubclass(Service.class), it).create().startCommand(0, 1);
                }
            }
            finishDone();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            CharSequence text = ShadowToast.getTextOfLatestToast();
            if (text == null && ShadowToast.getLatestToast().getView() != null) {
                StringBuilder views = new StringBuilder();
                print(ShadowToast.getLatestToast().getView(), "", views);
                text = views.toString().trim();
            }
            System.out.println("toast: " + text);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            System.out.println("dialog shown: " + shown.get(dialogs).getClass().getName());
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification manager's list is not in posting order: each notification is printed when first seen.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!notified.contains(n)) {
                notified.add(n);
            }
        }
        news("notifications", notified, n -> n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        news("AppsFlyer events", AppsFlyerLib.sent(), e -> e.name + e.values);
        news("Adjust events", Adjust.sent(), e -> e.getEventToken() + e.getCallbackParameters());
        news("Firebase events", FirebaseAnalytics.sent(), e -> e.name);
        news("server event log", EventRoutes.events(), e -> e.get("category"));
        news("server push tokens", EventRoutes.pushTokens(), e -> e.get("token"));
        String window = popup() != null ? "PopupWindow over " + top().getClass().getName() : topDialog() != null ? topDialog().getClass().getName() : top().getClass().getName();
        StringBuilder views = new StringBuilder("top window: " + window + "\n");
        print(root(), "  ", views);
        if (!views.toString().equals(lastViews)) {
            System.out.print(lastViews = views.toString());
        }
    }

    /** Prints on one line the entries of a stand-in's record added since the last look. */
    private <T> void news(String label, List<T> all, Function<T, String> show) {
        StringBuilder b = new StringBuilder();
        for (int i = seen.getOrDefault(label, 0); i < all.size(); i++) {
            b.append(b.length() == 0 ? "" : ", ").append(show.apply(all.get(i)));
        }
        seen.put(label, all.size());
        if (b.length() > 0) {
            System.out.println(label + ": " + b);
        }
    }

    private void launch(Intent it) {
        if (!own(it)) {
            return;
        }
        try {
            Class<? extends Activity> c = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(c, it).setup().get());
        } catch (Exception e) {
            System.out.println("could not start " + it.getComponent().getClassName() + ": " + e);
        }
    }

    private boolean own(Intent it) {
        return it.getComponent() != null && it.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Pops finished activities and hands their result back to the one below. */
    private void finishDone() {
        for (int i = activities.size() - 1; i > 0; i--) {
            Activity a = activities.get(i);
            if (a.isFinishing() || a.isDestroyed()) {
                activities.remove(i);
                System.out.println("finished: " + a.getClass().getName() + " result=" + shadowOf(a).getResultCode());
                try {
                    shadowOf(activities.get(i - 1)).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: nothing to hand back
                }
            }
        }
    }

    private Activity top() {
        return activities.get(activities.size() - 1);
    }

    private Dialog topDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && activityOf(d.getContext()) == top() ? d : null;
    }

    private static Context activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** The content of a PopupWindow showing over the top activity, or null. */
    private View popup() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(top().getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i);
            if (v.getClass().getName().equals("android.widget.PopupWindow$PopupDecorView") && activityOf(v.getContext()) == top()) {
                return v;
            }
        }
        return null;
    }

    private View root() {
        return popup() != null ? popup() : topDialog() != null ? topDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " in the top window");
        }
        return v;
    }

    private void print(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            out.append(indent).append(v.getResources().getResourceEntryName(v.getId())).append(" (").append(v.getClass().getSimpleName()).append(")").append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent, out);
            }
        }
    }
}
