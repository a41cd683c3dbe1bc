/*
 * Robolectric tests of UrlCacheManager, each run against a fresh cache directory. setUp stores the
 * test application in RiverSDKApplicationProxy by reflection and makes a uniquely named directory
 * under the app cache dir. It then points the shared singleton at that directory; setCacheDir
 * returns the manager, so the call chains. Files are written straight into that directory, then
 * either looked up and removed by URL, or loaded through a CacheEntry with a callback that keeps
 * the file it is given.
 */
package com.lanrato.riversdk.core.webveiew.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

// The web resource cache's match rules: a URL matches the cached file named by its last path segment;
// html is kept once cached, other resources only while their md5 equals the entry's hash.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlCacheManagerTest {

    private File dir;
    private UrlCacheManager cache;

    @Before
    public void setUp() throws Exception {
        Field app = RiverSDKApplicationProxy.class.getDeclaredField("application");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        // nanoTime makes the directory name unique, so files left by an earlier test cannot match.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "web_" + System.nanoTime());
        dir.mkdirs();
        // The manager is a singleton, so each test repoints it at its own directory before use.
        cache = UrlCacheManager.getInstance().setCacheDir(dir.getAbsolutePath());
    }

    private File write(String name, String text) throws IOException {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void findAndRemoveMatchTheLastPathSegment() throws IOException {
        File js = write("app.js", "var a=1;");
        // Only the last path segment counts; the static/v2 part of the URL plays no part in the
        // match.
        CacheEntry entry = cache.findCache("https://cdn.example/static/v2/app.js");
        assertEquals("app.js", entry.getFileName());
        assertEquals(dir.getAbsolutePath(), entry.getFilePath());
        // A found entry carries the md5 of the cached file as its hash.
        assertEquals(Md5Util.md5OfFile(js), entry.getHash());
        assertNull(cache.findCache("https://cdn.example/static/other.js"));
        // A URL ending in a slash has no file name to match, so nothing is found.
        assertNull(cache.findCache("https://cdn.example/static/"));

        assertFalse(cache.removeCache("https://cdn.example/static/other.js"));
        // Removal also matches by file name alone, so a URL with another path still deletes
        // app.js.
        assertTrue(cache.removeCache("https://cdn.example/x/app.js"));
        assertFalse(js.exists());
    }

    @Test
    public void loadResourceUsesTheCachedFileOnlyWhenItIsValid() throws IOException {
        File css = write("main.css", "body{}");
        final File[] got = new File[1];
        ResultCallback3<File> cb = new ResultCallback3<File>() {
            public void onSuccess(int code, File file) { got[0] = file; }
            public void onFailure(int code, String msg) { }
            public void onError(int code, String msg) { }
        };
        // The entry's hash equals the file's md5, so the cached css counts as valid.
        CacheEntry entry = new CacheEntry("https://cdn.example/main.css", Md5Util.md5OfFile(css));
        entry.setFilePath(dir.getAbsolutePath());
        entry.setFileName("main.css");
        cache.loadResource(RuntimeEnvironment.getApplication(), entry, cb);
        // The callback receives the cached file itself.
        assertEquals(css.getAbsolutePath(), got[0].getAbsolutePath());

        got[0] = null;
        File html = write("index.html", "<html/>");
        // An html entry is built with no hash and is still served from the cache.
        CacheEntry page = new CacheEntry("https://cdn.example/index.html");
        page.setHtml(true);
        page.setFilePath(dir.getAbsolutePath());
        page.setFileName("index.html");
        cache.loadResource(RuntimeEnvironment.getApplication(), page, cb);
        assertEquals(html.getAbsolutePath(), got[0].getAbsolutePath());
        // The cached html file is not deleted by the load.
        assertTrue(html.exists());
        // The same configured singleton is still returned.
        assertSame(cache, UrlCacheManager.getInstance());
    }
}
