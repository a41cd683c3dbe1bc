// Stand-in for a Play services API key (e.g. Auth.GOOGLE_SIGN_IN_API).
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
