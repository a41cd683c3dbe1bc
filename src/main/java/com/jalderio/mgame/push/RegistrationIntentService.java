/*
 * Runs on the IntentService worker thread to finish push registration for the token passed in the
 * "refreshedToken" extra. It hands the token to Unity through PluginCallback, subscribes to each
 * topic in TOPICS, then saves the success flag and the token in the default preferences.
 * GCMManager reads that token the next time Create runs. A REGISTRATION_COMPLETE local broadcast
 * ends every run except one where the token is null, which returns early.
 */
package com.jalderio.mgame.push;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalderio.mgame.plugin.PluginCallback;
import com.jalderio.mgame.util.Util;

import java.io.IOException;

@TargetApi(9)
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "GCM";
    /**
     * Each entry is subscribed as "/topics/" plus the entry.
     */
    private static final String[] TOPICS = {"global"};
    SharedPreferences sharedPreferences;


    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // This value stays when the resource lookup returns empty or throws; senderId is only
            // logged below.
            String senderId = "YOUR_GCM_SENDER_ID";
            try {
                String resSenderId = getString(Util.GetStringByName("gcm_defaultSenderId",this));
                if(resSenderId == null || resSenderId.isEmpty()){
                    Log.e(TAG, "Sender id not found");
                } else {
                    senderId = resSenderId;
                }
            }catch (Exception e){
                Log.e(TAG, "Sender id not found, ex:" + e.getMessage());
            }
            Log.i(TAG, "senderId:"+senderId);

            // getExtras() returns null when the intent has no extras; the call then throws into
            // the outer catch, which clears SENT_TOKEN_TO_SERVER.
            String token = intent.getExtras().getString("refreshedToken");
            // A null token returns before any preference write or broadcast, so listeners get no
            // completion event.
            if(token == null){
                Log.i(TAG, "GCM Registration Token: null");
                return;
            }
            HandleToken(token);
            // Subscribe to topic channels
            subscribeTopics(token);

            // Remember that the token has been sent and store it.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
            // Saved under "token", the key that GCMManager.Create reads and passes back in on the
            // next launch.
            sharedPreferences.edit().putString("token", token).apply();
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
            // Clearing the flag makes GCMManager's receiver log the error message instead of the
            // success message.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void HandleToken(String token){
        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token){
        PluginCallback.Sendunity3dCid(token);
    }

    /**
     * subscribeToTopic returns a Task that is not awaited here, so a subscription that fails later
     * does not reach the catch in onHandleIntent.
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
        }
    }
}
