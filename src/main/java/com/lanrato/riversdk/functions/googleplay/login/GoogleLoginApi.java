/*
 * Wraps a GoogleApiClient for one hosting activity and turns sign-in, sign-out and connection
 * outcomes into that activity's result before finishing it. initApiClient must run first. It
 * builds a client that requests a server auth code, an ID token, the profile scope and email for
 * the given server client id, or it cancels the activity when Play services are missing. The host
 * then drives connect, disconnect and release from its lifecycle, calls startSignIn or logout once
 * connected, and forwards activity results and connection failures here. Results carry
 * RESULT_SUCCESS, RESULT_FAILED or RESULT_CANCELLED, with string extras such as code and msg.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLoginApi {
    public static final String TAG = "GoogleLoginApi";
    public static final int DEFAULT_REQUEST_CODE = 55332;
    public static final int SIGN_IN_REQUEST_CODE = 9003;

    /**
     * These are passed to setResult in place of the platform's RESULT_OK and RESULT_CANCELED, so
     * callers must compare against these values.
     */
    public static final int RESULT_FAILED = 30002;
    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_CANCELLED = 30004;
    /**
     * set while the sign-in intent is pending.
     */
    private boolean signInInProgress = false;
    private GoogleApiClient apiClient;
    private AtomicBoolean connectionResolved;

    public void logout(final FragmentActivity activity){
        LogHelper.d(TAG, "logout");
        // Without a connected client this returns without setting a result or finishing the
        // activity.
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }
        // Sign-out is asynchronous, and the callback sets the result and finishes the activity
        // later.
        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                handleLogoutResult(activity, status);
            }
        });
    }

    public void release(){
        // The client is disconnected before the reference is dropped, so later connect,
        // startSignIn and logout calls become no-ops.
        disconnect();
        apiClient = null;
    }

    public boolean checkPlayServices(Context appCtx) {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        // Only ConnectionResult.SUCCESS counts as available. Any other availability status makes
        // initApiClient cancel the activity.
        return gApi.isGooglePlayServicesAvailable(appCtx.getApplicationContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * init Google api client
     */
    public void initApiClient(FragmentActivity activity, String serverClientId,
                              GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                              GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // cancel if play services are not installed or not available
        if (checkPlayServices(activity.getApplicationContext())) {
            LogHelper.d(TAG, "initGoogleApi serverClientId = " + serverClientId);
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            // The same server client id is used for both the server auth code and the ID token,
            // and handleSignInSuccess returns both.
            builder.requestServerAuthCode(serverClientId);
            builder.requestIdToken(serverClientId);
            builder.requestScopes(new Scope(Scopes.PROFILE));
            builder.requestEmail();
            GoogleSignInOptions gso = builder.build();
            // The callbacks registered here are the ones passed in, so connection events reach the
            // caller rather than this class.
            apiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } else {
            // apiClient stays null on this path, which turns the other methods into no-ops.
            activity.setResult(RESULT_CANCELLED);
            activity.finish();
        }
    }

    /**
     * Disconnect from GoogleApiClient
     */
    public void disconnect() {
        // Disconnect runs only for a client that is connected or still connecting.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
    }

    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so they neither set a result nor finish
        // the activity.
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            handleSignInResult(activity, requestCode, resultCode, data);
        }
    }

    public void startSignIn(FragmentActivity activity) {
        // The flag blocks a second sign-in intent until handleSignInResult clears it. A missing or
        // unconnected client makes this a no-op.
        if (!signInInProgress && apiClient != null && apiClient.isConnected()) {
            signInInProgress = true;
            activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), SIGN_IN_REQUEST_CODE);
        }
    }

    private void handleLogoutResult(FragmentActivity activity, Status status) {
        LogHelper.i(TAG, "logout status:" + StringUtils.toDisplayString(status));
        // A null status is reported as RESULT_CANCELLED with no extras.
        if (status != null) {
            Intent data = new Intent();
            if (status.isSuccess()) {
                int statusCode = status.getStatusCode();
                // When the status message is empty, the message falls back to the
                // CommonStatusCodes text for the status code.
                String statusMsg = TextUtils.isEmpty(status.getStatusMessage()) ?
                        CommonStatusCodes.getStatusCodeString(status.getStatusCode()) : status.getStatusMessage();
                data.putExtra("code", String.valueOf(statusCode));
                data.putExtra("msg", statusMsg);
                activity.setResult(RESULT_SUCCESS, data);
            } else {
                int statusCode = status.getStatusCode();
                data.putExtra("code", String.valueOf(statusCode));
                String statusMsg = TextUtils.isEmpty(status.getStatusMessage()) ?
                        CommonStatusCodes.getStatusCodeString(statusCode) : status.getStatusMessage();
                // The failure path fills the same code and msg extras as success, but reports
                // RESULT_FAILED.
                LogHelper.w(TAG, "logout failed msg:" + statusMsg);
                data.putExtra("msg", statusMsg);
                activity.setResult(RESULT_FAILED, data);
            }

        } else {
            activity.setResult(RESULT_CANCELLED);
        }
        // The activity is finished on every branch once the result is set.
        activity.finish();
    }

    /**
     * try to connect to Google Play Services
     */
    public void connect() {
        if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    private void handleSignInResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // The flag is cleared first, so every outcome below, including missing data, allows a
        // later attempt.
        signInInProgress = false;

        if (data == null) {
            LogHelper.w(TAG, "handleActivityResultByLogin intent data is null!");
            activity.setResult(RESULT_CANCELLED);
            activity.finish();
        } else {
            // The result is decoded from the returned intent. Its success flag decides between the
            // success handler and the failure handler.
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (signInResult == null) {
                LogHelper.w(TAG, "handleActivityResultByLogin GoogleSignInResult is null!");
                activity.setResult(RESULT_CANCELLED);
                activity.finish();
            } else {
                LogHelper.i(TAG, "handleActivityResultByLogin GoogleSignInResult isSuccess = "
                        + signInResult.isSuccess() + " status = " + signInResult.getStatus().toString()
                        + " signInAccount = " + signInResult.getSignInAccount());
                if (signInResult.isSuccess()) {
                    handleSignInSuccess(activity, signInResult);
                } else {
                    handleSignInFailure(activity, signInResult.getStatus());
                }
            }
        }
    }

    /**
     * return the auth code, id token and user id to the caller
     */
    private void handleSignInSuccess(Activity activity, GoogleSignInResult signInResult) {
        // The account is read on the success path only, where the caller receives its auth code,
        // ID token and id.
        GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
        String authCode = signInAccount.getServerAuthCode();
        String idToken = signInAccount.getIdToken();
        LogHelper.d(TAG, "Auth success");
        Intent data = new Intent();
        data.putExtra("authCode", authCode);
        data.putExtra("idToken", idToken);
        // The userId extra is the account's Google id.
        data.putExtra("userId", signInResult.getSignInAccount().getId());
        activity.setResult(RESULT_SUCCESS, data);
        activity.finish();
    }

    /**
     * return the failure code and message to the caller
     */
    private void handleSignInFailure(Activity activity, Status status) {
        Intent intent = new Intent();
        int statusCode = status == null ? 80002 : status.getStatusCode();
        intent.putExtra("code", String.valueOf(statusCode));
        String statusMsg;
        String target = status == null ? "" : status.getStatusMessage();
        // When the message is empty, the text comes from CommonStatusCodes for the same code.
        if (TextUtils.isEmpty(target)) {
            statusMsg = CommonStatusCodes.getStatusCodeString(statusCode);
        } else {
            statusMsg = status.getStatusMessage();
        }
        LogHelper.i(TAG, "handleAuthFail msg = " + statusMsg);
        LogHelper.i(TAG, "handleAuthFail status getResolution:" + status.getResolution() + " getStatusCode=" + status.getStatusCode()+ " getStatus=" + status.getStatus()+ " msg = " + status.getStatusMessage());
        // Text containing "unknown status code" is replaced by the r1_gp_login_fail string
        // resource read through this activity.
        if (statusMsg.contains("unknown status code")) {
            statusMsg = ResourceUtils.getString(activity, "r1_gp_login_fail");
        }
        intent.putExtra("msg", statusMsg);
        activity.setResult(RESULT_FAILED, intent);
        activity.finish();
    }

    public void onConnectionFailed(FragmentActivity activity, int code, ConnectionResult result) {
        LogHelper.d(TAG, "onConnectionFailed code:" + code + " result:" + StringUtils.toDisplayString(result));
        if (result == null) {
            // This path is reached from a suspension. For example, cause 2 (network lost) gives
            // code "10001", and cause 1 (service disconnected) gives "80006". No msg extra is
            // added.
            int statusCode = code == 2 ? 10001 : 80006;
            Intent data = new Intent();
            data.putExtra("code", String.valueOf(statusCode));
            activity.setResult(RESULT_FAILED, data);
            activity.finish();
        } else {
            // A real ConnectionResult carries its own error code and message, which are reported
            // as they are.
            handleConnectionFailure(activity, result);
        }
    }

    /**
     * return the connection error to the caller
     */
    private void handleConnectionFailure(Activity activity, ConnectionResult result) {
        Intent data = new Intent();
        // Both the message and the error code come straight from the ConnectionResult, with the
        // code stored as a string to match the other extras.
        data.putExtra("msg", result.getErrorMessage());
        data.putExtra("code", String.valueOf(result.getErrorCode()));
        activity.setResult(RESULT_FAILED, data);
        activity.finish();
    }
}
