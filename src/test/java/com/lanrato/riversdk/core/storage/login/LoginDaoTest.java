/*
 * Robolectric tests for LoginDao's stored login state, built on the application context. setUp
 * gives UserInformation its context before a new LoginDao is made, because the session token
 * checked in the profile test is read from UserInformation. The tests cover which login types save
 * credentials, how the saved-account history orders, deduplicates and caps entries, and how a
 * profile JSON sets the user id, tokens, logon state and binding. The history helper turns the
 * history into "name/token" strings, newest first.
 */
package com.lanrato.riversdk.core.storage.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.core.login.model.AccountCredential;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Login storage rules: what a login saves for auto login, the saved-account history, the session after login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginDaoTest {
    private Context ctx;
    private LoginDao dao;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Needed before any profile update, since the session token is checked through this
        // singleton.
        UserInformation.getInstance().initContext(ctx);
        dao = new LoginDao();
    }

    private List<String> history() {
        List<String> names = new ArrayList<>();
        for (AccountCredential c : dao.getAccounts(ctx)) {
            names.add(c.getUserName() + "/" + c.getToken());
        }
        return names;
    }

    @Test
    public void accountLoginIsSavedForAutoLoginButGuestKeepsNoCredentials() {
        // Before any login there is nothing to log in with automatically.
        assertFalse(dao.isAutoLogon(ctx));
        dao.saveLoginInfo(ctx, "alice", "pw1", UserType.NORMAL_TYPE);
        assertEquals("alice", dao.getUsername(ctx));
        assertEquals("pw1", dao.getPassword(ctx));
        assertEquals("NORMAL_TYPE", dao.getUserTypeString(ctx));
        assertTrue(dao.isAutoLogon(ctx));

        // A guest login records only its user type; alice's saved name and her history entry stay.
        dao.saveLoginInfo(ctx, null, null, UserType.ANYNOMOUS_TYPE);
        assertEquals("ANYNOMOUS_TYPE", dao.getUserTypeString(ctx));
        assertEquals("alice", dao.getUsername(ctx));
        // The earlier account login also added alice to the history, so it holds exactly one
        // entry.
        assertEquals(1, dao.getAccounts(ctx).size());
    }

    @Test
    public void historyKeepsThreeNewestAndUpdatesChangedPassword() {
        dao.addAccount(ctx, "a", "1");
        dao.addAccount(ctx, "b", "2");
        dao.addAccount(ctx, "c", "3");
        // Adding b again with the same password creates no duplicate and does not move it: the
        // order stays c, b, a.
        dao.addAccount(ctx, "b", "2");
        assertEquals(java.util.Arrays.asList("c/3", "b/2", "a/1"), history());

        // A changed password updates b in place without reordering.
        dao.addAccount(ctx, "b", "22");
        assertEquals(java.util.Arrays.asList("c/3", "b/22", "a/1"), history());

        // A fourth account pushes out the oldest one, a, keeping at most three.
        dao.addAccount(ctx, "d", "4");
        assertEquals(java.util.Arrays.asList("d/4", "c/3", "b/22"), history());

        dao.removeAccount(ctx, "c");
        assertEquals(java.util.Arrays.asList("d/4", "b/22"), history());

        // e is added first, giving e, d, b; removing d then leaves e, b.
        dao.addAccount(ctx, "e", "pwd-1");
        dao.removeAccount(ctx, "d");
        assertEquals(java.util.Arrays.asList("e/pwd-1", "b/22"), history());
    }

    @Test
    public void profileStoresSessionAndBindingDecidesAccountShown() throws Exception {
        JSONObject bound = new JSONObject().put("ID", "2001").put("LOGIN_ACCOUNT", "MVFN2001").put("BINDING_USER", "alice")
                .put("IS_BINDING", 1).put("USER_TYPE", 1).put("GAME_TOKEN", "gt").put("LOGIN_TOKEN", "lt").put("TIMESTAMP", "100");
        dao.updateUserProfile(ctx, UserType.ANYNOMOUS_TYPE, bound);
        assertEquals("2001", dao.getUserId(ctx));
        assertEquals("gt", dao.getGameToken(ctx));
        assertTrue(dao.isLogonStatus(ctx));
        assertTrue(dao.isBind(ctx));
        // While the account is bound the session token is the bound user name.
        assertEquals("alice", UserInformation.getInstance().getSessionToken());
        assertEquals(UserType.ANYNOMOUS_TYPE, dao.getCurUserType(ctx));

        // Without a binding, the session token falls back to LOGIN_ACCOUNT.
        JSONObject guest = new JSONObject(bound.toString()).put("IS_BINDING", 0).put("BINDING_USER", "");
        dao.updateUserProfile(ctx, UserType.ANYNOMOUS_TYPE, guest);
        assertFalse(dao.isBind(ctx));
        assertEquals("MVFN2001", UserInformation.getInstance().getSessionToken());

        // A NORMAL_TYPE profile counts as bound even though IS_BINDING is 0.
        dao.updateUserProfile(ctx, UserType.NORMAL_TYPE, new JSONObject(guest.toString()).put("USER_TYPE", 0));
        assertTrue(dao.isBind(ctx));

        // Clearing the session storage logs out and empties the user id.
        dao.clearRealtimeStorage(ctx);
        assertFalse(dao.isLogonStatus(ctx));
        assertEquals("", dao.getUserId(ctx));

        // A null user type still stores the profile, as the returning user id shows.
        dao.updateUserProfile(ctx, null, bound);
        assertEquals("2001", dao.getUserId(ctx));
    }
}
