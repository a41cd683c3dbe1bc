/*
 * Robolectric tests that pin down, through exact expected strings, how WebViewUtil adds query
 * parameters to page URLs and how it opens a page. One test covers encoding and choosing between
 * '?' and '&'. One covers building from a map or Bundle whose "url" entry may carry a '#'
 * fragment. The last checks which Intent, if any, reaches the activity's started-activity queue.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// URL building of the web pages (parameters encoded, '?' or '&', fragment kept last) and how they are opened.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewUtilTest {

    @Test
    public void appendParamsEncodesValuesAndJoinsWithQuestionMarkOrAmpersand() {
        // LinkedHashMap keeps insertion order, so the expected query is always lang and then
        // token; a HashMap could reorder them and break the exact comparison.
        Map<String, Object> params = new LinkedHashMap<>();
        // The space is expected to come out as '+', the form-encoding style, as the first
        // assertion shows.
        params.put("lang", "zh TW");
        // A null value is expected as an empty value ("token="), neither dropped nor written as
        // "null".
        params.put("token", null);
        assertEquals("https://h.example/a?lang=zh+TW&token=", WebViewUtil.appendParams("https://h.example/a", params));
        // The URL already has a query, so the new pairs follow the existing x=1 after '&'.
        assertEquals("https://h.example/a?x=1&lang=zh+TW&token=", WebViewUtil.appendParams("https://h.example/a?x=1", params));
        // With no parameters the URL comes back unchanged, with no trailing '?'.
        assertEquals("https://h.example/a", WebViewUtil.appendParams("https://h.example/a", new HashMap<String, Object>()));
        // An empty base URL yields an empty string even though parameters are given.
        assertEquals("", WebViewUtil.appendParams("", params));
    }

    @Test
    public void buildFromMapOrBundlePutsParamsBeforeTheFragment() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("url", "https://h.example/index?v=2#/account");
        // The '&' inside the value must come out as %26, or it would split the query into a false
        // extra pair.
        map.put("uid", "u&1");
        // The "url" entry is the base and is not itself added as a parameter; uid goes after v=2
        // and before "#/account".
        assertEquals("https://h.example/index?v=2&uid=u%261#/account", WebViewUtil.buildUrlFromStringMap(map));

        Bundle bundle = new Bundle();
        bundle.putString("url", "https://h.example/index#/faq");
        // The int value is expected as its decimal text, "gameId=7".
        bundle.putInt("gameId", 7);
        assertEquals("https://h.example/index?gameId=7#/faq", WebViewUtil.buildUrlFromBundle(bundle));

        Map<String, Object> noUrl = new HashMap<>();
        noUrl.put("uid", "1");
        // A map with no "url" entry yields "" rather than a URL made only of parameters.
        assertEquals("", WebViewUtil.buildUrlFromObjectMap(noUrl));
    }

    @Test
    public void openBrowserSendsViewIntentAndOpenWebViewStartsWebViewActivity() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewUtil.openBrowser(activity, "https://chat.example/v2/?a=1");
        // getNextStartedActivity removes and returns the oldest recorded Intent, so each check
        // consumes what it reads.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://chat.example/v2/?a=1", browse.getDataString());

        WebViewUtil.openBrowser(activity, "");
        WebViewUtil.openWebView(activity, "");
        // A null here proves that neither call with an empty URL queued any Intent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        WebViewUtil.openWebView(activity, "https://h.example/page");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h.example/page", web.getStringExtra(WebViewActivity.URL));
        // With no JS class path given, the extra is expected as an empty string, not null.
        assertEquals("", web.getStringExtra(WebViewActivity.JS_METHOD_CLASS_PATH));
    }
}
