/*
 * Starts push registration for the game activity. Create builds a local receiver for the
 * registration-complete broadcast and registers it. If Google Play services is available, Create
 * then starts RegistrationIntentService with the token last saved under "token" in the default
 * shared preferences. The receiver only logs whether the registration service marked the token as
 * sent. onResume and onPause add and remove that receiver, and isReceiverRegistered stops it being
 * added twice. When Play services is missing, the device reports the problem once per install,
 * using a saved flag.
 */
package com.jalderio.mgame.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalderio.mgame.plugin.PluginCallback;

public class GCMManager {

    /**
     * Created in Create; onResume and onPause both use this field, so Create must be called before
     * either of them.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Guards registerReceiver so the same receiver is not registered twice; onPause sets it back
     * to false.
     */
    private boolean isReceiverRegistered;
    Context context;
    String regid;
    private static final String TAG = "GCM";

    public GCMManager(Context unityPlayerActivity) {
        context = unityPlayerActivity;
    }

    public void Create() {



        // Reads the flag that RegistrationIntentService writes before it broadcasts
        // REGISTRATION_COMPLETE. The flag is true after the token was handed on and topics were
        // subscribed, and false when that step threw.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
                if (sentToken) {
                    Log.i(TAG,"gcm_send_message");
                } else {
                    Log.i(TAG,"token_error_message");
                }
            }
        };
        // Registered before the service is started, so the completion broadcast has a listener
        // when it is sent.
        registerReceiver();
        if (checkPlayServices()) {
            Intent intent = new Intent(context, RegistrationIntentService.class);
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // Gives an empty string when no token has been saved yet. RegistrationIntentService
            // stops early only when the extra is null, so an empty token still goes through the
            // hand-off and topic subscription.
            String str = sharedPreferences.getString("token", "");
            intent.putExtra("refreshedToken", str);
            Log.d(TAG,"refreshed token is: "+str);
            // Any failure to start the service, even an Error, is only logged, so Create itself
            // never throws from here.
            try
            {
                context.startService(intent);
            }
            catch (Throwable localThrowable)
            {
                Log.i(TAG," startService" + intent.getComponent() + "error : " + localThrowable);

            }
        }

    }

    public void onResume(){
        registerReceiver();
    }

    public void onPause ()
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
    }


    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }


    /**
     * Returns true only when Play services reports SUCCESS. Otherwise it logs the problem, and
     * when the error is not user-resolvable it also tells Unity through PluginCallback that push
     * is disabled. This reporting happens at most once per install, because SHOWED_GCM_ERROR is
     * saved afterwards; later calls still return false but stay silent.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Log.i(TAG,"GCM Version" + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE );
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if(!isShowedGCMError())
            {
                if(apiAvailability.isUserResolvableError(resultCode)) {
                    Log.e(TAG,"This device doesn't supported GCM. But isUserResolvableError");
                }else{
                    PluginCallback.Sendunity3dGCMDisable();
                    Log.e(TAG,"This device doesn't supported GCM.");
                }
                SetShowedGCMError();
            }


            return false;
        }
        Log.i(TAG,"This device is supported GCM");
        return true;
    }

    private boolean isShowedGCMError(){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        boolean showed = sharedPreferences
                .getBoolean(QuickstartPreferences.SHOWED_GCM_ERROR, false);
        return showed;
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences see the flag at once,
     * so a later isShowedGCMError already returns true.
     */
    private void SetShowedGCMError(){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(QuickstartPreferences.SHOWED_GCM_ERROR, true).apply();
    }

}
