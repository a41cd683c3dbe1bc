package com.lanrato.riversdk.ujoy.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import platform.server.LoginRoutes;
import platform.server.PlatformServer;

/** Login screen: register, a wrong password refused with the server's message, then login and auto login. */
@RunWith(RobolectricTestRunner.class)
public class UjoyLoginViewTest {
    private PlatformServer server;
    private Activity game;

    static class Result extends SDKCallback {
        volatile int code = Integer.MIN_VALUE;
        volatile Map<String, String> data;

        @Override
        public void onResult(int code, Map<String, String> data) {
            this.data = data;
            this.code = code;
        }
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        LoginRoutes.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final Result init = new Result();
        RiverSDKApi.getInstance().sqSDKInit(game, init);
        idleUntil(() -> init.code != Integer.MIN_VALUE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SDKLoginActivity openLoginView(Result cb) {
        RiverSDKApi.getInstance().sqSDKPresentLoginView(game, cb);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SDKLoginActivity.class, started).setup().get();
    }

    private static View view(View root, String id) {
        return root.findViewById(ResourceUtils.getResourceId(root.getContext(), id));
    }

    private static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    @Test
    public void registerThenWrongPasswordRefusedThenLoginAndAutoLogin() throws Exception {
        final Result reg = new Result();
        SDKLoginActivity screen = openLoginView(reg);
        View root = screen.getWindow().getDecorView();
        view(root, "btnOpenRegister").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        type(form, "etRegisterAccount", "alice");
        type(form, "etRegisterPassword", "secret1");
        type(form, "etConfirmPassword", "secret1");
        view(form, "btnRegister").performClick();
        idleUntil(() -> reg.code != Integer.MIN_VALUE);
        assertEquals(1, reg.code);
        assertEquals("NORMAL_TYPE", reg.data.get("userType"));
        assertTrue(screen.isFinishing());

        RiverSDKApi.getInstance().sqSDKLogout(game, new Result());
        final Result login = new Result();
        screen = openLoginView(login);
        root = screen.getWindow().getDecorView();
        assertEquals("alice", ((EditText) view(root, "etAccount")).getText().toString());
        type(root, "etPassword", "wrong");
        view(root, "btnLogin").performClick();
        idleUntil(() -> LoginRoutes.MSG_WRONG_PASSWORD.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginRoutes.MSG_WRONG_PASSWORD, ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.MIN_VALUE, login.code);

        type(root, "etPassword", "secret1");
        view(root, "btnLogin").performClick();
        idleUntil(() -> login.code != Integer.MIN_VALUE);
        assertEquals(1, login.code);
        assertEquals(reg.data.get("userId"), login.data.get("userId"));

        final Result auto = new Result();
        RiverSDKApi.getInstance().sqSDKAutoLogin(game, auto);
        idleUntil(() -> auto.code != Integer.MIN_VALUE);
        assertEquals(1, auto.code);
        assertEquals(reg.data.get("userId"), auto.data.get("userId"));
    }
}
