/*
 * Robolectric tests of WebViewActivity. setUp stores the test application in
 * RiverSDKApplicationProxy's private static field by reflection before any activity is built. Each
 * test starts the activity with an intent carrying the URL extra. Tests then inspect the content
 * view's SDK web view through its shadow, or call its web view client directly for a certificate
 * error. One test runs the activity controller through pause, stop and destroy to see the
 * callbacks.
 */
package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;

import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The web page screen: the default content view loads the URL it was given into the SDK web view, tells the
// registered WEBVIEW callback it is shown and dismissed, and closes at once when the URL is empty.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewActivityTest {

    @Before
    public void setUp() throws Exception {
        // the pooled web views wrap the SDK's application context
        Field app = com.lanrato.riversdk.core.RiverSDKApplicationProxy.class.getDeclaredField("application");
        // The field is private, so access is forced before the application is stored.
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
    }

    private Intent intent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.URL, url);
    }

    @Test
    public void loadsTheUrlAndReportsShowAndDismiss() {
        final List<String> events = new ArrayList<>();
        // The WEBVIEW callback must be registered before the activity is built, or the show event
        // would be missed.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new SDKCallback2() {
            public void onResult(int code, Map<String, String> data) { events.add("result"); }
            public void onViewShow() { events.add("show"); }
            public void onViewDismiss() { events.add("dismiss"); }
        });
        // A URL with a query and a fragment is loaded unchanged.
        String url = "https://login.example/forward?loginAccount=a1&sign=x#/index/account";
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent(url)).setup();
        WebViewActivity activity = controller.get();

        assertTrue(activity.getContentView() instanceof DefaultWebContentView);
        SDKWebView webView = activity.getContentView().getSdkWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The web view is tagged with the URL it loaded.
        assertEquals(url, webView.getTag());

        // Tearing the activity down reports dismiss after the show reported during setup.
        controller.pause().stop().destroy();
        assertEquals("[show, dismiss]", events.toString());
        // After dismiss the WEBVIEW callback is no longer registered, so a later page needs a new
        // registration.
        assertNull(SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW));
    }

    @Test
    public void certificateErrorCancelsTheLoad() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent("https://login.example/")).setup().get();
        SDKWebView webView = activity.getContentView().getSdkWebView();
        final List<String> answers = new ArrayList<>();
        // The handler only records which answer the page gave.
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        };
        // An expired certificate is reported straight to the web view's client, which shows a
        // dialog.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://login.example/"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog cancels the load; proceed is never called.
        assertEquals("[cancel]", answers.toString());
    }

    @Test
    public void emptyUrlFinishesThePage() {
        // An empty URL makes the activity finish during setup.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent("")).setup().get();
        assertTrue(activity.isFinishing());
    }
}
