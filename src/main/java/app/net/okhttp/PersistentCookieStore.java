/*
 * Provides a process-wide CookieJar that keeps cookies in memory through PersistentCookieJar with
 * a SetCookieCache. Its persistor stores nothing, so cookies do not outlive the process. Every
 * cookie saved from a response is also written to the Android WebView CookieManager, so WebViews
 * send the same cookies. Both jar methods are synchronized on the single instance.
 */
package app.net.okhttp;

import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {

    private PersistentCookieJar cookieJar;

    /**
     * Created eagerly when the class initializes.
     */
    private static final PersistentCookieStore instance = new PersistentCookieStore();

    private PersistentCookieStore() {
        // Because the persistor's loadAll returns an empty list, the jar starts empty.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new NoopCookiePersistor());
    }

    public static PersistentCookieStore get() {
        return instance;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieJar.loadForRequest(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieJar.saveFromResponse(url, cookies);
        // Mirror each cookie into the WebView cookie manager.
        for (Cookie cookie : cookies) {
            // The full request URL is the key, and Cookie.toString gives the Set-Cookie form with
            // its attributes.
            CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
        }
    }


    // Cookies are kept in memory only; nothing is written to storage.
    private static class NoopCookiePersistor implements CookiePersistor {

        /**
         * An empty list means there are no stored cookies to restore.
         */
        @Override
        public List<Cookie> loadAll() {
            return Collections.emptyList();
        }

        @Override
        public void saveAll(Collection<Cookie> cookies) {
        }

        @Override
        public void removeAll(Collection<Cookie> cookies) {
        }

        @Override
        public void clear() {
        }

    }

}
