// Stand-in for PersistentCookieJar (com.franmontiel, not on Maven Central): the in-memory side of the cookie jar.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);
}
