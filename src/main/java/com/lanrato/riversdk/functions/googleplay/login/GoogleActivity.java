/*
 * Runs a single Google sign-in or sign-out inside its own activity and returns the outcome as this
 * activity's result. onCreate reads the server client id and orientation from the launching intent
 * and builds a GoogleLoginApi whose client reports connection events back to this activity.
 * onStart connects and onStop disconnects that client. The first onConnected chooses sign-in or
 * sign-out from the REQUEST_CODE extra. The sign-in screen's result returns through
 * onActivityResult to GoogleLoginApi, which sets the result and finishes the activity, and
 * onDestroy releases the client.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    public static final String TAG = "GoogleActivity";

    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";

    public static final int REQUEST_GOOGLE_SIGNIN = 60000;
    public static final int REQUEST_GOOGLE_SIGNOUT = 60001;

    public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";

    private GoogleLoginApi googleLoginApi = null;

    /**
     * Lets the sign-in or sign-out step start at most once per activity instance, even though
     * onStart reconnects the client after every onStop.
     */
    private AtomicBoolean resolveStatus = new AtomicBoolean(false);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (googleLoginApi != null){
            // Every result is forwarded, and GoogleLoginApi ignores any request code other than
            // its own sign-in code.
            googleLoginApi.onActivityResult(GoogleActivity.this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (resolveStatus.compareAndSet(false, true) && googleLoginApi != null) {
            // A missing extra means sign-in. A value that matches neither constant starts nothing.
            int requestCode = getIntent().getIntExtra(REQUEST_CODE, REQUEST_GOOGLE_SIGNIN);
            if (requestCode == REQUEST_GOOGLE_SIGNIN) {
                googleLoginApi.startSignIn(GoogleActivity.this);
            } else if (requestCode == REQUEST_GOOGLE_SIGNOUT){
                googleLoginApi.logout(GoogleActivity.this);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogHelper.i(TAG, "onConnectionFailed");
        if (googleLoginApi != null){
            googleLoginApi.onConnectionFailed(GoogleActivity.this, connectionResult.getErrorCode(), connectionResult);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (googleLoginApi != null){
            // A suspension is passed on as a failure with no ConnectionResult, so GoogleLoginApi
            // builds its own code from the cause alone.
            googleLoginApi.onConnectionFailed(this, i, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.i(TAG, "onCreate");
        // The window feature is requested before super.onCreate, ahead of any content being set,
        // as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FixOrientationUtil.FixOrientionBug(GoogleActivity.this);
        super.onCreate(savedInstanceState);
        // A missing extra gives SCREEN_ORIENTATION_PORTRAIT (value 1), which setScreenOrientation
        // has no case for, so it falls to the default and requests sensor landscape.
        setScreenOrientation(getIntent().getIntExtra(SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        DisPlayUtil.hideNavigationBar(GoogleActivity.this);

        String serverClientId = getIntent().getStringExtra(SERVER_CLIENT_ID);
        googleLoginApi = new GoogleLoginApi();
        // When Play services are unavailable, initApiClient cancels and finishes this activity and
        // leaves the client null, so the null checks in the lifecycle callbacks skip their work.
        googleLoginApi.initApiClient(GoogleActivity.this, serverClientId, this, this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        super.onDestroy();
        if (googleLoginApi != null){
            googleLoginApi.release();
        }
    }

    @Override
    protected void onStart() {
        LogHelper.i(TAG, "onStart");
        super.onStart();
        if (googleLoginApi != null){
            // The outcome of connecting arrives later in onConnected, onConnectionFailed or
            // onConnectionSuspended.
            googleLoginApi.connect();
        }
    }

    @Override
    protected void onStop() {
        LogHelper.i(TAG, "onStop");
        super.onStop();
        if (googleLoginApi != null){
            googleLoginApi.disconnect();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Hiding is applied again each time the window regains focus, for example after the
            // sign-in screen closes.
            DisPlayUtil.hideNavigationBar(getWindow());
        }
    }

    /**
     * Values 2 and 3 request sensor portrait and full sensor. Every unlisted value, including 1,
     * requests sensor landscape.
     */
    protected void setScreenOrientation(int value) {
        switch (value) {
            case -1: // keep the current orientation
                break;
            case 0: // 支持横竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }
}
