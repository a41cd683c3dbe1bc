/*
 * Robolectric tests of UjoyLoginManager's dispatch, driven through its singleton with a real
 * LoginDao that seeds and reads the saved login. Opening the login screen is checked on the
 * activity's started-intent queue. Callback outcomes are checked through a recorder that keeps
 * only the last call as text. The three tests cover no usable saved login, an offline device, and
 * logout.
 */
package com.lanrato.riversdk.ujoy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.storage.login.LoginDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Login dispatch rules: no saved login or no password opens the login screen, offline is refused, logout stops auto login. */
@RunWith(RobolectricTestRunner.class)
public class UjoyLoginManagerTest {
    private Activity activity;
    /**
     * Writes and reads the same saved login the manager uses, so the tests can seed state before a
     * call and inspect it after.
     */
    private final LoginDao dao = new LoginDao();

    /**
     * Each callback overwrites outcome with its kind and code (plus the message for errors), so a
     * single assertEquals tells which callback fired and with what; null means none fired.
     */
    static class Result implements ResultCallback3<Map<String, String>> {
        String outcome;

        @Override
        public void onSuccess(int code, Map<String, String> data) {
            outcome = "success " + code;
        }

        @Override
        public void onFailure(int code, String msg) {
            outcome = "failure " + code;
        }

        @Override
        public void onError(int code, String msg) {
            outcome = "error " + code + " " + msg;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Consumes the next started Intent; if nothing was started, started is null and the assertion
     * throws a NullPointerException rather than a plain failure.
     */
    private void assertLoginScreenOpened() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lanrato.riversdk.ujoy.login.view.UjoyLoginView", started.getStringExtra("IVIEW_CLASS_PATH"));
    }

    @Test
    public void withoutSavedLoginOrPasswordTheLoginScreenOpens() {
        Result cb = new Result();
        UjoyLoginManager.getInstance().autoLogin(activity, true, cb);
        assertLoginScreenOpened();

        // A saved login with null name and password still has to lead to the login screen rather
        // than a login attempt.
        dao.saveLoginInfo(activity, null, null, UserType.NORMAL_TYPE);
        UjoyLoginManager.getInstance().autoLogin(activity, true, cb);
        assertLoginScreenOpened();
        // Neither path answers the callback: opening the screen is the whole response.
        assertNull(cb.outcome);
    }

    @Test
    public void offlineLoginIsRefusedWithNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the manager.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result cb = new Result();
        // Empty credentials are passed on purpose; the expectation is that the network check
        // refuses the call before they matter.
        UjoyLoginManager.getInstance().doLogin(activity, true, UserType.ANYNOMOUS_TYPE, "", "", cb);
        assertEquals("error 10001 " + activity.getString(com.sylavik.yhjy.R.string.b1_network_error_notice), cb.outcome);
    }

    @Test
    public void logoutClearsSessionAndStopsAutoLogin() {
        dao.saveLoginInfo(activity, "alice", "pw", UserType.NORMAL_TYPE);
        dao.setLogonStatus(activity, true);
        Result cb = new Result();
        UjoyLoginManager.getInstance().logout(activity, UserType.NORMAL_TYPE, cb);
        // Logout reports success with code 1.
        assertEquals("success 1", cb.outcome);
        assertFalse(dao.isAutoLogon(activity));
        assertFalse(dao.isLogonStatus(activity));
        // The user type is reset to the text "NULL_TYPE" rather than removed.
        assertEquals("NULL_TYPE", dao.getUserTypeString(activity));
        // The username survives logout; only the logon flags and the user type are cleared.
        assertEquals("alice", dao.getUsername(activity));
    }
}
