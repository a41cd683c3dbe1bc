package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.server.WebRoutes;

/** User center page, online chat in the browser, the update dialog. */
public class WebJobTest extends JobTestSupport {
    /**
     * WebRoutes keeps static state, such as a published release, so it is reset before and after
     * each test.
     */
    @Before
    public void setUp() {
        WebRoutes.reset();
    }

    @After
    public void tearDown() {
        WebRoutes.reset();
    }

    private static Intent next(UnityTestActivity activity, String component) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // A null component asks for a browser intent, that is, any ACTION_VIEW intent.
            if (component == null ? Intent.ACTION_VIEW.equals(intent.getAction())
                    : intent.getComponent() != null && component.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Depth-first search on exact text. The first match wins.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void userCenterOpensTheSignedAccountPageOnlyWhenLoggedIn() throws Exception {
        UnityTestActivity activity = launch();
        // Clears the flag so the call has to refuse.
        UserInformation.getInstance().setLoggedInFlag(false);
        UnityPlugin.SDKUserProfile();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity, WebViewActivity.class.getName()));

        // Relaunches with a logged-in account.
        activity = launchAndLogIn();
        UnityPlugin.SDKUserProfile();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = next(activity, WebViewActivity.class.getName());
        assertNotNull(web);
        Uri page = Uri.parse(web.getStringExtra(WebViewActivity.URL));
        String account = UserInformation.getInstance().getSessionToken();
        assertEquals("login.acme-publisher.example", page.getHost());
        assertEquals(account, page.getQueryParameter("loginName"));
        assertEquals("1001", page.getQueryParameter("gameId"));
        // The token is md5(loginName + timeStamp + PASSPORTKEY). For example, loginName "a" with
        // timeStamp "1" gives md5("a1" + PASSPORTKEY).
        assertEquals(Md5Util.md5(account + page.getQueryParameter("timeStamp")
                + SDKInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY")), page.getQueryParameter("token"));
        // forward is a whole URL carried as one query parameter. getQueryParameter returns it
        // decoded.
        Uri forward = Uri.parse(page.getQueryParameter("forward"));
        assertEquals("/index/account", forward.getPath());
        assertEquals(account, forward.getQueryParameter("userName"));

        WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The page shows the signed URL unchanged.
        assertEquals(page.toString(), shadowOf(findWebView(shown.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void onlineChatOpensTheChatPageInTheBrowserWhenLoggedIn() throws Exception {
        UnityTestActivity activity = launchAndLogIn();
        UnityPlugin.SDK_OnlineChat();
        shadowOf(Looper.getMainLooper()).idle();
        Uri chat = next(activity, null).getData();
        assertEquals("chat.acme-publisher.example", chat.getHost());
        assertEquals(UserInformation.getInstance().getSessionToken(), chat.getQueryParameter("loginAccount"));
        assertEquals("1001", chat.getQueryParameter("gameId"));
        assertEquals("android-app", chat.getQueryParameter("sdkToken"));
    }

    @Test
    public void updateDialogOnlyWhenTheServerHasANewerVersion() throws Exception {
        launch();
        // Waits out the whole 3000 timeout, giving any update check time to show a dialog. The
        // result is ignored.
        await(() -> false, 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes with no dialog at all, or with one that is not the update dialog.
        assertTrue(dialog == null || findText(dialog.getWindow().getDecorView(), "New version") == null);

        // Publishes a release for gid "1001" with version 12 and name "9.9". The relaunch below
        // must offer it.
        WebRoutes.publishRelease("1001", 12, "9.9", "https://play.example/store/yhjy");
        UnityTestActivity activity = launch();
        await(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "New version") != null);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Update opens the published store URL in the browser.
        findText(root, "Update").performClick();
        assertEquals("https://play.example/store/yhjy", next(activity, null).getDataString());
    }
}
