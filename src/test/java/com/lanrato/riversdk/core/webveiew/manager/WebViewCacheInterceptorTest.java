/*
 * Walks the singleton interceptor through three states: before init, after init with a builder
 * aimed at a directory of cached files, and after closeIntercept. The application proxy is set
 * first, then app.js and an empty intro.mp4 are written into the cache directory. Each
 * interceptRequest call returns a response when the request is served from the cache, and null
 * when the web view should load it itself.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

// What the web views' requests get from the cache: cacheable http(s) GETs are served from the cache directory
// (query ignored); other extensions, other schemes, and everything before init or after closeIntercept go to the net.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewCacheInterceptorTest {

    @Test
    public void servesCachedStaticFilesOnlyWhileOpen() throws Exception {
        // Private static field, so it is set by reflection on a null target.
        Field app = RiverSDKApplicationProxy.class.getDeclaredField("application");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ujoy");
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "app.js"));
        w.write("var a=1;");
        w.close();
        // intro.mp4 exists but is empty, so the null result for it comes from its extension rather
        // than a missing file.
        new FileWriter(new File(dir, "intro.mp4")).close();

        WebViewCacheInterceptorInst inst = WebViewCacheInterceptorInst.getInstance();
        // Not yet initialized, so nothing is intercepted.
        assertNull(inst.interceptRequest("https://cdn.example/app.js"));

        inst.init(new WebViewCacheInterceptor(new WebViewCacheInterceptor.Builder(RuntimeEnvironment.getApplication())
                .setAssetDir("static").setCacheExtensionConfig(new CacheExtensionConfig())
                .setCachePath(dir.getAbsolutePath())));
        // The file is app.js at the top of the directory, yet the /js/ path and the ?v=3 query
        // still hit. The mime type follows the .js extension.
        WebResourceResponse hit = inst.interceptRequest("https://cdn.example/js/app.js?v=3");
        assertNotNull(hit);
        assertEquals("application/javascript", hit.getMimeType());
        assertNull(inst.interceptRequest("https://cdn.example/intro.mp4"));
        // A cached app.js exists, but the file scheme is not intercepted.
        assertNull(inst.interceptRequest("file:///sdcard/app.js"));
        // A cacheable extension with no file on disk falls through to the network.
        assertNull(inst.interceptRequest("https://cdn.example/missing.js"));

        inst.closeIntercept();
        // After closing, even a URL that was served before returns null.
        assertNull(inst.interceptRequest("https://cdn.example/app.js"));
    }
}
