// Stand-in for Google sign-in options (what the sign-in asks for).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * DEFAULT_SIGN_IN here asks for nothing: no scopes, email or client ids, where Play services'
     * default requests the user id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, new ArrayList<Scope>(), false);

    private final String serverClientId;
    private final String idTokenClientId;
    private final List<Scope> scopes;
    private final boolean email;

    private GoogleSignInOptions(String serverClientId, String idTokenClientId, List<Scope> scopes, boolean email) {
        this.serverClientId = serverClientId;
        this.idTokenClientId = idTokenClientId;
        this.scopes = scopes;
        this.email = email;
    }

    public static final class Builder {
        private String serverClientId;
        private String idTokenClientId;
        private final List<Scope> scopes = new ArrayList<>();
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            idTokenClientId = options.idTokenClientId;
            scopes.addAll(options.scopes);
            email = options.email;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        public Builder requestScopes(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idTokenClientId, new ArrayList<>(scopes), email);
        }
    }
}
