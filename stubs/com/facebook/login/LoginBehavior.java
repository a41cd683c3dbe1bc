// Stand-in for Facebook's login behaviour enum.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK, WEB_VIEW_ONLY
}
