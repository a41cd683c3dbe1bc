/*
 * Wraps Facebook login, friend queries, sharing and invite requests, plus LINE sharing, behind
 * ResultCallback3 by turning each helper callback into one callback result. All calls share one
 * AuthManager and one SocialAction, both set to Facebook, and a SocialWebRequest built from the
 * constructor bundle. The host must pass activity results through onActivityResult and call
 * onDestroy so these helpers receive results and are released. Errors and failures become
 * onFailure with the helper's code, a cancel becomes onFailure with code -1 and a localized
 * message, and a null callback drops every result.
 */
package com.lanrato.riversdk.core.facebook.social.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.action.AuthManager;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.ShareFeed;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.core.facebook.social.web.SocialWebRequest;
import com.lanrato.riversdk.core.navigation.ActivityLifecycle;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.content.ShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookSocialPresenter implements ActivityLifecycle {
    public static final String TAG = "SocialPresenter";

    /**
     * Used only by sendRequestToFriends to post invite results to the server.
     */
    private SocialWebRequest facebookHelper;
    /**
     * Both helpers are fixed to the Facebook platform, receive forwarded activity results and are
     * released in onDestroy.
     */
    private AuthManager authHelper;
    private SocialAction socialHelper;

    public FacebookSocialPresenter(Bundle bundle) {
        facebookHelper = new SocialWebRequest(bundle);
        authHelper = new AuthManager().setPlatform(PlatformInfo.Platform.FACEBOOK);
        socialHelper = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * Maps the auth callbacks onto callback: errors and failures go to notifyFailure, cancel goes
     * to notifyCancel, and success passes the auth bundle with code 1.
     */
    private void loginFacebook(final Activity activity, final ResultCallback3<Bundle> callback) {
        final Context context = activity.getApplicationContext();
        // This authorize call runs before setCallback; the second call is chained on the manager
        // that setCallback returns, so only that one is issued with this callback in place.
        authHelper.authorize(activity, 1);
        authHelper.setCallback(new AuthCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map extInfo) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                if (callback != null) {
                    callback.onSuccess(1, data);
                }
            }
        }).authorize(activity, 2);
    }

    /**
     * Each returned bundle becomes a Friend carrying inviteToken as its token, plus name and
     * picture.
     */
    public void getInvitableFriends(Activity activity, final ResultCallback3<List<Friend>> callback) {
        final Context context = activity.getApplicationContext();
        socialHelper.queryInfo(activity.getApplicationContext(), new SocialCallback<Bundle[]>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle[] bundles) {
                if (bundles != null && bundles.length > 0) {
                    List<Friend> friendList = new ArrayList<Friend>();
                    for (Bundle bundle : bundles) {
                        Friend friend = new Friend();
                        friend.setToken(bundle.getString("inviteToken"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friendList.add(friend);
                    }
                    if (callback != null) {
                        callback.onSuccess(1, friendList);
                    }
                } else if (callback != null) {
                    // A null or empty result still counts as success, e.g. bundles == null gives
                    // onSuccess(1, []), so the list passed on is never null.
                    callback.onSuccess(1, new ArrayList<Friend>());
                }
            }
        });
    }

    /**
     * Same mapping and empty-result rule as getInvitableFriends, but for in-game friends keyed by
     * fbid instead of an invite token.
     */
    public void getFriends(Activity activity, final ResultCallback3<List<Friend>> callback) {
        final Context context = activity.getApplicationContext();
        socialHelper.getInGameFriends(context, new SocialCallback<Bundle[]>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle[] bundles) {
                if (bundles != null && bundles.length > 0) {
                    List<Friend> friendList = new ArrayList<Friend>();
                    for (Bundle bundle : bundles) {
                        Friend friend = new Friend();
                        friend.setFbId(bundle.getString("fbid"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friendList.add(friend);
                    }
                    if (callback != null) {
                        callback.onSuccess(1, friendList);
                    }
                } else if (callback != null) {
                    callback.onSuccess(1, new ArrayList<Friend>());
                }
            }
        });
    }

    /**
     * Does nothing for a null or already finishing activity, so repeated calls are harmless.
     */
    public void finishActivity(Activity activity) {
        if(activity == null || activity.isFinishing()) return;
        activity.finish();
    }

    /**
     * Forwards every activity result to the auth helper first, then to the social helper.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (authHelper != null) {
            authHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (socialHelper != null) {
            socialHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * activity must be non-null; both helpers are released with its application context.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (authHelper != null) {
            authHelper.destroy(activity.getApplicationContext());
        }
        if (socialHelper != null) {
            socialHelper.release(activity.getApplicationContext());
        }
    }

    //---------------------------------------------API---------------------------------------------

    public void login(Activity activity, final ResultCallback3<Bundle> callback) {
        // configureLine runs right after loginFacebook returns, not from the auth callback, so it
        // does not depend on the login outcome.
        loginFacebook(activity, callback);
        PlatformInfo.configureLine();
    }

    /**
     * Shows the dialog only when the activity passes isValidActivity and both strings are
     * non-empty; otherwise it only logs.
     */
    public void openFaq(Activity activity, String title, String content) {
        LogHelper.i(TAG, "openFaq title = " + title + " content = " + content);
        if (CommonUtils.isValidActivity(activity) && StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(content)) {
            QuestionDialog dialog = new QuestionDialog(activity, title, content);
            dialog.show();
        }
    }

    /**
     * Title, description, thumb and link are copied into a ShareContent for the Facebook helper.
     * An invalid activity or a null feed returns early without calling callback at all.
     */
    public void share(Activity activity, ShareFeed feed, final ResultCallback3<String> callback) {
        LogHelper.i(TAG, "fbShare content = " + (feed == null ? "null" : feed.toString()));
        if (!CommonUtils.isValidActivity(activity) || feed == null) return;
        final Context context = activity.getApplicationContext();
        ShareContent content = new ShareContent();
        content.title = feed.getTitle();
        content.description = feed.getDescription();
        content.imageUrl = feed.getThumb();
        content.contentUrl = feed.getLink();
        socialHelper.share(activity, content, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (callback != null) {
                    // Returns the post id, or "" when the bundle has none, with code 1.
                    callback.onSuccess(1, bundle.getString("postId", ""));
                }
            }
        });
    }

    /**
     * Works in two steps. shareMedia gets the message, token and idList as an array; on success,
     * the request id and friend ids from its result are posted to the server, and that server
     * response reaches callback. idList must be non-null, and param is only used in the server
     * step.
     */
    public void sendRequest(final Activity activity, String token, String message, List<String> idList, final Bundle param,
                            final ResultCallback3<JSONObject> callback) {
        final Context context = activity.getApplicationContext();
        socialHelper.shareMedia(activity, message, token, idList.toArray(new String[idList.size()]), new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The friend ids come from the result bundle, not from idList, and must be
                // non-null because sendRequestToFriends iterates them.
                String requestId = bundle.getString("request");
                ArrayList<String> friendsId = bundle.getStringArrayList("friendsId");
                sendRequestToFriends(activity, requestId, friendsId, param, callback);
            }
        });
    }

    /**
     * Joins ids with commas by appending a comma after each one and cutting the last, e.g. [a, b]
     * gives "a,b," and then "a,b". friends must hold at least one id: with none, the length is 0,
     * the end index is -1 and substring throws.
     */
    private void sendRequestToFriends(Activity activity, String requestId, List<String> friends, Bundle params,
                                      final ResultCallback3<JSONObject> callback) {
        StringBuilder friendsId = new StringBuilder();
        for (String fid : friends) {
            friendsId.append(fid).append(",");
        }
        String ids = friendsId.substring(0, friendsId.length() - 1);
        facebookHelper.requestServerInvited(activity, requestId, ids, params, callback);
    }

    //LINE分享
    public void shareToLine(Activity activity, ShareFeed feed, final ResultCallback3<Boolean> callback) {
        // Uses the same content mapping as share, but through a LINE SocialAction; success reports
        // true with code 1.
        LogHelper.i(TAG, "lineShare content = " + (feed == null ? "null" : feed.toString()));
        if (!CommonUtils.isValidActivity(activity) || feed == null) return;
        final Context context = activity.getApplicationContext();
        ShareContent content = new ShareContent();
        content.title = feed.getTitle();
        content.description = feed.getDescription();
        content.imageUrl = feed.getThumb();
        content.contentUrl = feed.getLink();
        // A new helper for each call, held only by this method rather than by a field.
        SocialAction helper = new SocialAction().setPlatform(PlatformInfo.Platform.LINE);
        helper.share(activity, content, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
                // Errors are routed through this callback's own onFailure, so they reach
                // notifyFailure the same way and extInfo is dropped.
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(context, callback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(1, true);
                }
            }
        });
    }

    //---------------------------------------------API---------------------------------------------

    private void notifyFailure(int code, String msg, ResultCallback3 callback) {
        // Shared by every callback path here; a null callback means the result is ignored.
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    /**
     * Cancellation is reported as onFailure with code -1 and the localized i1_sdk_fb_social_cancel
     * text, so callers get no separate cancel event.
     */
    private void notifyCancel(Context context, ResultCallback3 callback) {
        if (callback != null) {
            callback.onFailure(-1,
                    ResourceUtils.getString(context, "i1_sdk_fb_social_cancel"));
        }
    }
}
