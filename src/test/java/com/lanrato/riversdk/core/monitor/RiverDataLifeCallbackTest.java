/*
 * Feeds lifecycle calls to RiverDataLifeCallback and records its AppStatusListener reports in
 * calls; the calls come either directly or through the application. Foreground is reported when
 * the first activity starts, with isLaunch true only the first time. Background is reported when
 * the last started activity stops. A recreate for a configuration change must report neither.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Foreground counting: started/stopped activities, launch flag, configuration changes not counted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiverDataLifeCallbackTest {
    /**
     * Each report is stored as text, so a whole sequence can be compared with one toString.
     */
    private final List<String> calls = new ArrayList<>();
    private RiverDataLifeCallback callback;

    @Before
    public void setUp() {
        callback = new RiverDataLifeCallback(new RiverDataLifeCallback.AppStatusListener() {
            @Override
            public void onForeground(boolean isLaunch) {
                calls.add("fg:" + isLaunch);
            }

            @Override
            public void onBackground() {
                calls.add("bg");
            }
        });
    }

    /**
     * An activity coming to the front is started and then resumed, in that order.
     */
    private void show(Activity a) {
        callback.onActivityStarted(a);
        callback.onActivityResumed(a);
    }

    @Test
    public void firstShowIsLaunchThenBackgroundAndBack() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        show(a);
        callback.onActivityPaused(a);
        callback.onActivityStopped(a);
        show(a);
        // Only the first foreground counts as a launch; the return after background reports false.
        assertEquals("[fg:true, bg, fg:false]", calls.toString());
    }

    @Test
    public void secondActivityDoesNotSwitchStateUntilBothStop() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        Activity b = Robolectric.buildActivity(Activity.class).get();
        show(a);
        show(b);
        // b is still started, so stopping a alone leaves the app in the foreground.
        callback.onActivityStopped(a);
        assertEquals("[fg:true]", calls.toString());
        callback.onActivityStopped(b);
        assertEquals("[fg:true, bg]", calls.toString());
    }

    @Test
    public void configurationChangeIsNotBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering on the application lets the activity controller drive the callbacks. The
        // callback is unregistered at the end so later tests are not affected.
        app.registerActivityLifecycleCallbacks(callback);
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        // recreate stops and starts the activity again, and the callback must not count that as
        // leaving and returning.
        c.recreate();
        assertEquals("[fg:true]", calls.toString());
        // A real pause and stop after the recreate is still reported as background.
        c.pause().stop();
        assertEquals("[fg:true, bg]", calls.toString());
        app.unregisterActivityLifecycleCallbacks(callback);
    }
}
