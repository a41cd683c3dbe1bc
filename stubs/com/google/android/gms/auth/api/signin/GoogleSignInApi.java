// Stand-in for Google sign-in: the sign-in intent, and reading the sign-in result back from the returned intent
// (extras "statusCode", "serverAuthCode", "idToken", "id"; a returned intent without a status counts as success
// for a made-up account).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(client != null && client.isConnected()
                ? CommonStatusCodes.SUCCESS : CommonStatusCodes.INTERNAL_ERROR));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        int code = data.getIntExtra("statusCode", CommonStatusCodes.SUCCESS);
        if (code != CommonStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(code));
        }
        String id = data.hasExtra("id") ? data.getStringExtra("id") : "100000000000000000001";
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.hasExtra("idToken") ? data.getStringExtra("idToken") : "idtoken-" + id,
                data.hasExtra("serverAuthCode") ? data.getStringExtra("serverAuthCode") : "4/authcode-" + id);
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }
}
