/* Stand-in for Google sign-in (not served here): what a sign-in asks for (kept, not checked). */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Unlike Google's class, whose games default requests the Games Lite scope, this stub's
     * default asks for no scopes at all.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>(), null);

    private final List<Scope> mScopes;
    private final String mServerClientId;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId) {
        mScopes = scopes;
        mServerClientId = serverClientId;
    }

    public static final class Builder {
        private final List<Scope> mScopes;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mScopes = new ArrayList<>(options.mScopes);
            mServerClientId = options.mServerClientId;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mScopes, mServerClientId);
        }
    }
}
