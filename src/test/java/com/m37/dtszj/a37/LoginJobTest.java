/*
 * End-to-end login tests that drive the SDK the way the game engine does, through UnityPlugin
 * calls, against the server routes JobTestSupport starts. Results are read from the messages
 * delivered to Unity, the UserInformation singleton and the app locale. The SDK's login screen is
 * found among the Intents the game activity started and then built by the test. assertTenFields
 * checks the login message format and its server signature.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import platform.server.LoginRoutes;

/** Launch and init, login, switch account, role report, language, as the engine calls them. */
public class LoginJobTest extends JobTestSupport {
    /**
     * Name of the Unity method that receives a successful login.
     */
    private static final String LOGIN_DATA = "OnReceiveHwLoginData";

    // "userType____userId____sign____timeStamp____device____gameCode____channelId____pid____gid____ptCode"
    private static void assertTenFields(String message, String userType, String userId) {
        // A value containing "____" would split into extra fields and fail the count of 10.
        String[] f = message.split("____");
        assertEquals(10, f.length);
        assertEquals(userType, f[0]);
        // With a null userId, f[1] is compared with itself, so only the other checks apply; this
        // is used when the new id is not known in advance.
        assertEquals(userId == null ? f[1] : userId, f[1]);
        // The sign must equal the MD5 of userId, timeStamp and the secret in that order, so a
        // message with an altered id or time fails here.
        assertEquals(Md5Util.md5(f[1] + f[3] + LoginRoutes.SECRET), f[2]); // the GAME_TOKEN the server gave for userId, timeStamp
        // Fields 5 to 10 are the fixed device, game and channel settings the launch is expected to
        // produce.
        assertArrayEquals(new String[]{"android", "yhjy", "googlePlay", "2001", "1001", "ujoy"}, Arrays.copyOfRange(f, 4, 10));
    }

    /**
     * Drains the started-Intent queue until it finds the login screen; other Intents are
     * discarded, and it returns null once the queue is empty.
     */
    private static Intent loginIntent(UnityTestActivity game) {
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && SDKLoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    // the SDK starts its login screen; Robolectric leaves starting it to the test
    private static SDKLoginActivity loginScreen(UnityTestActivity game) throws Exception {
        // A one-element array lets the lambda keep the found Intent, since lambdas may only
        // capture effectively final locals.
        Intent[] screen = new Intent[1];
        // The short-circuit stops further polling once found; loginIntent consumes the queue, so
        // polling again would lose the Intent.
        await(() -> screen[0] != null || (screen[0] = loginIntent(game)) != null);
        return Robolectric.buildActivity(SDKLoginActivity.class, screen[0]).setup().get();
    }

    private static View view(View root, String id) {
        return root.findViewById(ResourceUtils.getResourceId(root.getContext(), id));
    }

    private static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void launchInitsTheSdkAndSetsEnglish() throws Exception {
        UnityTestActivity game = launch();
        assertEquals("1001", game.m_Gid);
        assertEquals("2001", game.m_Pid);
        assertEquals("ujoy", game.m_PtCode);
        assertEquals("android", game.m_Device);
        // By the language test below, a login-count cache of 2 and a risk level of "en" go with
        // English.
        assertEquals(2, UserInformation.getInstance().getLoginCountCache());
        assertEquals("en", UserInformation.getInstance().getRiskLevel());
        assertEquals(Locale.US, game.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void loginOnTheScreenRefusesAWrongPasswordThenAutoLogsInTheSavedAccount() throws Exception {
        // the account was registered earlier on another device
        Map<String, String> reg = new HashMap<>();
        // A fixed timestamp is used; the sign is the MD5 of name, password, game code, timestamp
        // and secret, concatenated in that order.
        String ts = "1700000000";
        reg.put("loginName", "alice");
        reg.put("loginPwd", "secret1");
        reg.put("gameCode", LoginRoutes.GAME_CODE);
        reg.put("gameId", LoginRoutes.GAME_ID);
        reg.put("timeStamp", ts);
        reg.put("sign", Md5Util.md5("alicesecret1" + LoginRoutes.GAME_CODE + ts + LoginRoutes.SECRET));
        // The route is called directly, so the account exists on the server while the device has
        // no saved login.
        String userId = new org.json.JSONObject(new LoginRoutes().answer(LoginRoutes.PASSPORT_HOST, "/register", reg))
                .getJSONObject("data").getString("ID");

        UnityTestActivity game = launch();
        UnityPlugin.SDKLogin();
        View root = loginScreen(game).getWindow().getDecorView();
        type(root, "etAccount", "alice");
        type(root, "etPassword", "wrong");
        view(root, "btnLogin").performClick();
        // The server's wrong-password message is expected verbatim as the toast.
        await(() -> LoginRoutes.MSG_WRONG_PASSWORD.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginRoutes.MSG_WRONG_PASSWORD, ShadowToast.getTextOfLatestToast());
        // A failed login sends nothing to Unity.
        assertNull(sentToUnity(LOGIN_DATA));

        type(root, "etPassword", "secret1");
        view(root, "btnLogin").performClick();
        await(() -> sentToUnity(LOGIN_DATA) != null);
        assertTenFields(sentToUnity(LOGIN_DATA), "NORMAL_TYPE", userId);

        // Clears earlier messages, so the await below can only succeed on the new login.
        com.unity3d.player.UnityPlayer.clearSentMessages();
        game = launch(); // the game started again: the saved account logs in without the screen
        UnityPlugin.SDKLogin();
        await(() -> sentToUnity(LOGIN_DATA) != null);
        assertTenFields(sentToUnity(LOGIN_DATA), "NORMAL_TYPE", userId);
        // No login screen was started on the second launch: the saved account logged in by itself.
        assertNull(loginIntent(game));
    }

    @Test
    public void switchAccountLogsOutAndRegistersOnTheLoginScreen() throws Exception {
        UnityTestActivity game = launchAndLogIn();
        // Keeps the guest id to prove below that the switch produced a different user.
        String guestId = UserInformation.getInstance().getOpenId();
        UnityPlugin.SDKChagneAccound();
        SDKLoginActivity screen = loginScreen(game);
        // The switch logs out before any new login.
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());

        view(screen.getWindow().getDecorView(), "btnOpenRegister").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        type(form, "etRegisterAccount", "bob");
        type(form, "etRegisterPassword", "pw1234");
        type(form, "etConfirmPassword", "pw1234");
        view(form, "btnRegister").performClick();
        // Registering after a switch is answered on OnReceiveHwChangeAccount, while LOGIN_DATA
        // stays empty, as checked below.
        await(() -> sentToUnity("OnReceiveHwChangeAccount") != null);
        assertTenFields(sentToUnity("OnReceiveHwChangeAccount"), "NORMAL_TYPE", null);
        assertNotEquals(guestId, sentToUnity("OnReceiveHwChangeAccount").split("____")[1]);
        // The login screen finishes once the new account is in.
        assertTrue(screen.isFinishing());
        assertNull(sentToUnity(LOGIN_DATA));
    }

    @Test
    public void submitDataStoresTheServerAndReportsTheRole() throws Exception {
        launchAndLogIn();
        // Fields split on "____"; the first, s7, is the server id.
        UnityPlugin.SDKSubmitData("s7____r42____Hero____12____Union____3____Seven____mage____100____x");
        await(() -> !LoginRoutes.roles().isEmpty());
        // The server id is expected to be stored as the value getBirthday returns.
        assertEquals("s7", UserInformation.getInstance().getBirthday());
        assertEquals(1, LoginRoutes.roles().size());
        assertEquals("s7", LoginRoutes.roles().get(0).get("gameServerId"));
        // The loginName reported with the role is expected to equal the session token.
        assertEquals(UserInformation.getInstance().getSessionToken(), LoginRoutes.roles().get(0).get("loginName"));
    }

    @Test
    public void setLocalLanguageSetsSdkAndAppLocale() throws Exception {
        UnityTestActivity game = launch();
        // Language code "3" is expected to give risk level "tw" and the Traditional Chinese
        // locale.
        UnityPlugin.HwSDKSetLocalLanguage("3");
        await(() -> "tw".equals(UserInformation.getInstance().getRiskLevel()));
        assertEquals(Locale.TRADITIONAL_CHINESE, game.getApplicationContext().getResources().getConfiguration().getLocales().get(0));

        UnityPlugin.HwSDKSetLocalLanguage("2");
        await(() -> "en".equals(UserInformation.getInstance().getRiskLevel()));
        assertEquals("en", UserInformation.getInstance().getRiskLevel());
        assertEquals(2, UserInformation.getInstance().getLoginCountCache());
        assertEquals(Locale.US, game.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
        // The JVM default locale changes as well, not only the app resources.
        assertEquals(Locale.US, Locale.getDefault());
    }
}
