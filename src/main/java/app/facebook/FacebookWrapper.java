/*
 * Wraps the Facebook Android SDK for login, link and photo sharing, Messenger sharing, game and
 * invite requests, friend lists, logout and a purchase event. Dialogs and the login manager
 * register their result handlers on one static CallbackManager, so the host activity must forward
 * its activity results through onActivityResult before any of those callbacks can fire. Login
 * reuses the current unexpired token when it already holds the requested permissions, and
 * otherwise starts a read-permission login. When profile data is requested, a successful token
 * step is followed by an asynchronous Graph request for /me. Friend lists come from Graph requests
 * whose JSON "data" array becomes one Bundle per friend.
 */
package app.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {

    private static final String TAG = "FacebookWrapper";
    // public_profile 权限在检查缺失权限时需要过滤掉
    private static final String PUBLIC_PROFILE = "public_profile";

    private static class ResultCodes {
        public static final int CODE_ONE = 1;
        public static final int CODE_TWO = 2;
    }

    /**
     * Chooses how a friend's Graph id is stored (inviteToken or fbid) and whether a request dialog
     * gets the SEND action and an object id.
     */
    enum FriendsType {
        INVITED,
        INGAME
    }

    /**
     * Keys of the result Bundles handed to LoginCallback.onSuccess by the login, profile, share,
     * request and friend-list methods.
     */
    public static final String KEY_INVITE_TOKEN = "inviteToken";
    public static final String KEY_POST_ID = "postId";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_FRIENDS_ID = "friendsId";
    public static final String KEY_FBID = "fbid";
    public static final String KEY_NAME = "name";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_BUSINESS_TOKEN = "businessToken";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_EXPIRATION = "expiration";
    public static final String KEY_MSG = "msg";

    /**
     * Static, so it is shared by every instance of the wrapper; results only reach handlers
     * registered on the manager that onActivityResult forwards to.
     */
    private static CallbackManager callbackManager;

    // 设置登录行为：2 为 WebView 登录，其余为原生登录并可回退
    public void setLoginBehavior(int loginBehavior) {
        // The chosen behavior is set on the LoginManager singleton, so it stays in effect for
        // every later login until changed.
        switch (loginBehavior) {
            case 1:
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                break;
            case 2:
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
                break;
            default:
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                break;
        }
    }

    /**
     * 登录
     * @param activity 主Activity
     * @param needInfo 标识是否需要获取用户信息
     * @param loginBehavior 登录方式（未使用）
     * @param callback 回调
     *                 success->needInfo 为 false 时：accessToken、userId；
     *                 needInfo 为 true 时：fbid、name、picture、businessToken、accessToken、userId、permissions、expiration
     */
    public void login(Activity activity, boolean needInfo, int loginBehavior, final LoginCallback<Bundle> callback) {
        // A fresh list is built on each call because getMissingPermissions removes public_profile
        // from it in place.
        List<String> permissions = new ArrayList<>();

        // Without info only public_profile is asked for and the callback gets just the token and
        // user id; with info user_friends is added and the profile fetch follows the token step.
        if(!needInfo) {
            permissions.add(PUBLIC_PROFILE);
            // 登录获取token，确认是否需要登录
            getOrRequestToken(activity, permissions, callback);
        } else {
            permissions.add(PUBLIC_PROFILE);
            permissions.add("user_friends");
            // 登录获取token，确认是否需要登录
            loginAndFetchProfile(activity, permissions, callback);
        }
    }

    public void shareLink(final Activity activity, String url, final LoginCallback<String> callback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // The handler is registered before the dialog is shown so the share result, delivered
        // through onActivityResult, reaches the caller.
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "facebookShare onSuccess");
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "facebookShare onError error:" + error);
                // A null error produces a log line only, and no callback is invoked.
                if (error != null) {
                    callback.onFailed(0, error.toString());
                }
            }
        });

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
            shareDialog.show(linkContent);
        }
    }

    public void shareViaMessenger(final Activity activity, String url, final LoginCallback<String> callback) {
        MessageDialog messageDialog = new MessageDialog(activity);

        messageDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "messengerShare onSuccess");
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "messengerShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "messengerShare onError error:" + error);
                if (error != null) {
                    callback.onFailed(0, error.toString());
                }
            }
        });

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        // When the Messenger dialog cannot show link content, nothing is displayed and the caller
        // gets failure code -2 at once.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            messageDialog.show(content);
        } else{
            LogHelper.e(TAG, "MessageDialog can not show content! or not install Messager");
            callback.onFailed(-2, "please install Messager app!");
        }
    }

    public void logout() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current token there is nothing to revoke, so logout does nothing.
        if (accessToken != null) {
            // The DELETE on /me/permissions revokes the app's grants; the completion handler then
            // clears the stored token and logs out of LoginManager whatever the response was.
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            AccessToken.setCurrentAccessToken(null);
                            LoginManager.getInstance().logOut();
                        }
                    });
            // Runs the request synchronously, so the calling thread blocks until the request
            // completes.
            request.executeAndWait();
        }
    }

    public void getInvitableFriends(final LoginCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "facebookGetInvitableFriendsInfo");
        fetchFriends("me/invitable_friends", FriendsType.INVITED, callback);
    }

    public void getInGameFriends(final LoginCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "facebookGetInGameFriendsInfo");
        fetchFriends("me/friends", FriendsType.INGAME, callback);
    }

    public void sendGameRequest(Activity activity, String msg, String title, String objectId, String[] toUsers, final LoginCallback<Bundle> callback) {
        // Game requests use the INGAME type, which adds the SEND action and the given object id to
        // the request.
        showRequestDialog(activity, title, msg, objectId, toUsers, FriendsType.INGAME, callback);
    }

    public void sendInviteRequest(Activity activity, String msg, String title, String[] toUsers, final LoginCallback<Bundle> callback) {
        // The empty object id is never applied, because showRequestDialog sets an object id only
        // for INGAME.
        showRequestDialog(activity, title, msg, "", toUsers, FriendsType.INVITED, callback);
    }

    public void sharePhoto(Activity activity, Uri uri, final LoginCallback<Bundle> callback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                LogHelper.i(TAG, "facebookSharePhoto onSuccess");
                // Unlike shareLink, the post id is wrapped in a Bundle under KEY_POST_ID.
                Bundle resultBundle = new Bundle();
                resultBundle.putString(KEY_POST_ID, result.getPostId());
                callback.onSuccess(resultBundle);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookSharePhoto onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "facebookSharePhoto onError error:" + error.getMessage());
                callback.onFailed(0, error.getMessage());
            }
        });

        if(ShareDialog.canShow(SharePhotoContent.class)){
            // The photo is referenced by its image URI rather than by a bitmap.
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(uri).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            shareDialog.show(content);
        } else {
            // Failure code -2 marks a dialog that cannot be shown, the same code shareViaMessenger
            // uses.
            callback.onFailed(-2, "please install Facebook app!");
        }
    }

    public void init(Context context) {
        // The SDK is initialized only once, but the callback manager is replaced on every call, so
        // handlers registered on the earlier manager no longer receive forwarded results.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        callbackManager = CallbackManager.Factory.create();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host Activity's onActivityResult; it routes the result to
        // whichever dialog or login handler registered on the shared manager.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    public void logPurchaseEvent(Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // Logs a fixed purchase of 0.99 in US dollars with an empty parameter Bundle.
        logger.logPurchase(new BigDecimal("0.99"), Currency.getInstance("USD"), new Bundle());

    }

    private void getOrRequestToken(Activity activity, List<String> permissions, final LoginCallback<Bundle> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A stored token is reused only if present and unexpired. Example: granted
        // {public_profile, user_friends}, requested [public_profile, user_friends]; public_profile
        // is dropped, user_friends is granted, nothing is missing, and the stored token is
        // returned.
        if (accessToken != null && !accessToken.isExpired()) {
            List<String> missingPermissions = getMissingPermissions(permissions);
            if (missingPermissions != null && missingPermissions.size() > 0) {
                // Only the missing permissions are requested, not the whole list.
                requestAccessToken(activity, missingPermissions, callback);
                return;
            }

            String accessTokenString = accessToken.getToken();
            Bundle resultBundle = new Bundle();
            resultBundle.putString(KEY_ACCESS_TOKEN, accessTokenString);
            resultBundle.putString(KEY_USER_ID, accessToken.getUserId());
            callback.onSuccess(resultBundle);
        } else {
            requestAccessToken(activity, permissions, callback);
        }
    }

    private void requestAccessToken(Activity activity, List<String> permissions, final LoginCallback<Bundle> callback){
        // The handler is registered before the login starts so the result delivered through
        // onActivityResult reaches the caller.
        LoginManager.getInstance().registerCallback(getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogHelper.i(TAG, "requestAccessToken onSuccess");
                        String accessTokenString = loginResult.getAccessToken().getToken();
                        Bundle resultBundle = new Bundle();
                        resultBundle.putString(KEY_ACCESS_TOKEN, accessTokenString);
                        resultBundle.putString(KEY_USER_ID, loginResult.getAccessToken().getUserId());
                        callback.onSuccess(resultBundle);
                    }


                    @Override
                    public void onCancel() {
                        LogHelper.i(TAG, "requestAccessToken onCancel");
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException facebookException) {
                        LogHelper.e(TAG, "requestAccessToken onError message:" + facebookException.getMessage());
                        // An authorization error while a token is stored logs the user out, so the
                        // next attempt does not start from that token.
                        if ((facebookException instanceof FacebookAuthorizationException) &&
                                AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                        LogHelper.e(TAG, "requestAccessToken FacebookException:" + facebookException);
                        callback.onFailed(0, facebookException.toString());
                    }
                });
        // Opens the login UI; the outcome arrives later through the handler registered above.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    private void loginAndFetchProfile(Activity activity, List<String> permissions, final LoginCallback<Bundle> callback) {
        // On success the token Bundle is discarded and the profile fetch supplies the final
        // result; failure and cancel are forwarded unchanged.
        getOrRequestToken(activity, permissions, new LoginCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle resultData) {
                fetchProfile(callback);
            }

            @Override
            public void onFailed(int failureCode, String desc) {
                callback.onFailed(failureCode, desc);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    private void fetchProfile(final LoginCallback<Bundle> callback) {
        Bundle parameters = new Bundle();
        // Requests the name and a large picture; the code also reads the user's id from the same
        // response.
        parameters.putString("fields", "name,picture.type(large)");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"/me", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        boolean isSuc = false;
                        Bundle bundle = new Bundle();
                        String errMsg = "error";
                        try {
                            // Success is decided by HTTP status 200; any exception while reading
                            // the response, the connection or the JSON lands in the catch and
                            // becomes a failure carrying the exception text.
                            int retCode = response.getConnection().getResponseCode();
                            if (retCode == 200) {
                                isSuc = true;
                                String fbId = response.getJSONObject().getString("id");
                                String name = response.getJSONObject().getString("name");
                                // The picture is read as a string and parsed again; its URL is
                                // nested at picture.data.url.
                                String pictureJO = response.getJSONObject().getString("picture");
                                JSONObject picture = new JSONObject(pictureJO);
                                String pictureUrl = picture.optJSONObject("data").optString("url");

                                bundle.putString(KEY_FBID, fbId);
                                bundle.putString(KEY_NAME, name);
                                bundle.putString(KEY_PICTURE, pictureUrl);
                                bundle.putString(KEY_BUSINESS_TOKEN, "businessToken");
                                // Token, user id, permission set and expiry are read from the
                                // current token when the response arrives, not from the login
                                // result.
                                bundle.putString(KEY_ACCESS_TOKEN, AccessToken.getCurrentAccessToken().getToken());
                                bundle.putString(KEY_USER_ID, AccessToken.getCurrentAccessToken().getUserId());
                                bundle.putString(KEY_PERMISSIONS, AccessToken.getCurrentAccessToken().getPermissions().toString());
                                bundle.putString(KEY_EXPIRATION, AccessToken.getCurrentAccessToken().getExpires().toString());
                            } else {
                                isSuc = false;
                                if (response.getError() != null) {
                                    errMsg = response.getError().toString();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errMsg = e.toString();
                            isSuc = false;
                        }

                        // Each response ends in exactly one callback: success with the filled
                        // Bundle, or failure code 0 with the message.
                        if (isSuc) {
                            callback.onSuccess(bundle);
                        } else {
                            callback.onFailed(0, errMsg);
                        }
                    }
                });
        request.executeAsync();
    }

    private void showRequestDialog(Activity activity, String title, String msg, String objectId, String[] toUsers, FriendsType type, final LoginCallback<Bundle> callback) {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            // One Bundle per registration, so each dialog shown gets its own result container.
            Bundle resultBundle = new Bundle();
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                LogHelper.i(TAG, "showRequestDialog onSuccess type=" + type.toString());
                resultBundle.putString(KEY_REQUEST, result.getRequestId());
                resultBundle.putStringArrayList(KEY_FRIENDS_ID, (ArrayList<String>)result.getRequestRecipients());
                callback.onSuccess(resultBundle);
            }
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "showRequestDialog onCancel type=" + type.toString());
                callback.onCancel();
            }
            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "showRequestDialog onError type=" + type.toString() + " error:" + error.getMessage());
                callback.onFailed(0, error.toString());
            }
        });

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        StringBuilder sb = new StringBuilder();
        // Recipients are joined with commas and the trailing comma is cut. Example: ["a","b"]
        // builds "a,b," and setTo receives "a,b". A null or empty array sets no recipient.
        if(toUsers != null && toUsers.length > 0){
            for(String toUser : toUsers){
                sb.append(toUser).append(",");
            }
            builder.setTo(sb.substring(0, sb.length() - 1));
        }
        builder.setTitle(title).setMessage(msg);
        // Only in-game requests get the SEND action and object id; invites send just the title and
        // message.
        if(FriendsType.INGAME == type){
            builder.setActionType(GameRequestContent.ActionType.SEND).setObjectId(objectId);
        }
        requestDialog.show(builder.build());
    }

    /**
     * Created lazily so the dialog and login methods still have a manager if init was never
     * called.
     */
    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    private List<String> getMissingPermissions(List<String> permissions) {
        // Mutates the caller's list, so public_profile is never reported as missing.
        removePublicProfile(permissions);
        List<String> needPermissions = new ArrayList<>();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Set<String> grantedPermissions = accessToken.getPermissions();
        // A token with no granted permissions yields an empty list, which the caller treats as
        // nothing missing.
        if ((permissions == null) || (grantedPermissions == null) || (grantedPermissions.size() == 0)) {
            return needPermissions;
        } else {
            // Example: granted {public_profile}, requested [user_friends] gives [user_friends].
            for (String permission : permissions) {
                if (!grantedPermissions.contains(permission)) {
                    needPermissions.add(permission);
                }
            }
            return needPermissions;
        }
    }

    private void removePublicProfile(List<String> permissions) {
        if((permissions != null) && (permissions.size() != 0)){
            permissions.remove(PUBLIC_PROFILE);
        }
    }

    private void fetchFriends(String friendApiPath, final FriendsType type, final LoginCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getFriendsInfo type:" + type.toString());
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name,picture.type(large)");
        // Asks for up to 200 friends; only the data array of this single response is parsed.
        bundle.putInt("limit", 200);
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), friendApiPath,
                bundle, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject graphObject = response.getJSONObject();
                        // A response with no JSON body fails with the Graph error text, or with
                        // "error" when none is given.
                        if(graphObject != null){
                            LogHelper.e(TAG, "doGraphRequestForGetFriends graphObject.toString:" + graphObject.toString());
                            // If parsing fails before the array exists, parseFriends returns null
                            // and that null is passed to onSuccess.
                            Bundle[] friendInfo = parseFriends(graphObject, type);
                            callback.onSuccess(friendInfo);
                        } else {
                            String errMsg = "error";
                            if (response.getError() != null) {
                                errMsg = response.getError().toString();
                            }
                            LogHelper.e(TAG, "doGraphRequestForGetFriends onCompleted error:" + errMsg);
                            callback.onFailed(0, errMsg);
                        }
                    }
                });
        request.executeAsync();
    }

    private Bundle[] parseFriends(JSONObject graphObject, FriendsType type) {
        Bundle[] resultBundles = null;
        if (graphObject != null) {
            try {
                // A missing "data" key throws before allocation, giving null; a JSONException
                // later in the loop returns the array with that slot and all later slots left
                // null.
                JSONArray dataArray = graphObject.getJSONArray("data");
                resultBundles = new Bundle[dataArray.length()];
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObject = dataArray.getJSONObject(i);
                    Bundle bundle = new Bundle();
                    // invite 的 id 存为 inviteToken；ingame 的 id 存为 fbid
                    if(FriendsType.INVITED == type){
                        bundle.putString(KEY_INVITE_TOKEN, jsonObject.optString("id"));
                    } else {
                        bundle.putString(KEY_FBID, jsonObject.optString("id"));
                    }
                    bundle.putString(KEY_NAME, jsonObject.optString("name"));
                    // The picture URL is read from the nested picture.data.url object.
                    bundle.putString(KEY_PICTURE, jsonObject.optJSONObject("picture").optJSONObject("data").optString("url"));
                    resultBundles[i] = bundle;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultBundles;
    }

    // 通用回调
    public static interface LoginCallback<T> {
        /**
         * Receives the method-specific result: a token Bundle, a profile Bundle, a post id, a
         * request Bundle or an array of friend Bundles.
         */
        void onSuccess(T resultData);
        /**
         * Failure code 0 comes from SDK or Graph errors; -2 comes from dialogs that cannot be
         * shown.
         */
        void onFailed(int failureCode, String desc);
        void onCancel();
    }
}
