/*
 * Stand-in for the Unity engine and the player (not rebuilt): the host program of the start command.
 * Robolectric plays Android: this starts the platform's server stand-in, launches UnityTestActivity on the program's
 * own manifest and Application, then reads lines from standard input, the way the game's C# side calls the plugin:
 *   <UnityPlugin method> [its one string argument]   e.g.  SDKCharge o1____role____s1____...
 *   type <view id name> <text>                        types into a view of the top window
 *   tap <view id name>                                clicks a view of the top window
 * After each line it runs the looper and prints each return value, started intent, toast and shown dialog, and the
 * views of the top window. UnitySendMessage prints itself (UnityPlayer).
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalderio.mgame.plugin.UnityPlugin;
import com.m37.dtszj.a37.UnityTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import platform.server.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private final List<Activity> activities = new ArrayList<>();
    private int toasts;
    private int dialogs;

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        System.out.println("platform server stand-in at " + server.url());
        activities.add(Robolectric.buildActivity(UnityTestActivity.class).setup().get());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("ready: type a UnityPlugin method and its argument, or type/tap <id name>");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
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
            find(arg).performClick();
        } else if (p[0].equals("type")) {
            String[] q = arg.split(" ", 2);
            ((TextView) find(q[0])).setText(q.length > 1 ? q[1] : "");
        } else {
            for (Method m : UnityPlugin.class.getMethods()) {
                if (m.getName().equals(p[0]) && m.getParameterTypes().length == (arg == null ? 0 : 1)) {
                    Object[] args = arg == null ? new Object[0]
                            : new Object[]{m.getParameterTypes()[0] == String.class ? arg : Integer.valueOf(arg)};
                    if (m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == android.content.Context.class) {
                        args = new Object[]{top()};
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
                launch(it);
            }
            for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("started service: " + it);
            }
            finishDone();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            System.out.println("dialog shown: " + shown.get(dialogs).getClass().getName());
        }
        System.out.println("top window: " + (topDialog() != null ? topDialog().getClass().getName() : top().getClass().getName()));
        print(root(), "  ");
    }

    private void launch(Intent it) {
        if (it.getComponent() == null || !it.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return;
        }
        try {
            Class<? extends Activity> c = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(c, it).setup().get());
        } catch (Exception e) {
            System.out.println("could not start " + it.getComponent().getClassName() + ": " + e);
        }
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
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        return topDialog() != null ? topDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " in the top window");
        }
        return v;
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getResources().getResourceEntryName(v.getId()) + " (" + v.getClass().getSimpleName() + ")" + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
