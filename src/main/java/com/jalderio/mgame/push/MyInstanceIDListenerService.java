package com.jalderio.mgame.push;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Hands every new token to RegistrationIntentService.
 */
public class MyInstanceIDListenerService extends FirebaseMessagingService {

    private static final String TAG = "GCM";

    /**
     * Called when the token is updated.
     */
    @Override
    public void onNewToken(String token) {
        // Fetch the current token and hand it to the registration service.
        String str = FirebaseInstanceId.getInstance().getToken();
        // The token sent is the one read from FirebaseInstanceId, not the callback argument.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("refreshedToken", str);

        // A failed start is only logged, so the token is not reported.
        try
        {
            startService(intent);
        }
        catch (Throwable localThrowable)
        {
            Log.i(TAG," startService" + intent.getComponent() + "error : " + localThrowable);

        }

    }
}
