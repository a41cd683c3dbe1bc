/*
 * Calls a set of social-feature endpoints on a backend host and turns each JSON reply into a typed
 * result. The constructor reads the host and secret key from a Bundle once; every request method
 * then appends its own path to that host, builds a RequestEntity from the caller's params plus the
 * key, and posts it through DoRequestUtil. Each reply comes back on a ResultCallback2<JSONObject>
 * and is passed on to the caller's ResultCallback3. A success goes through checkResult and, for
 * most endpoints, needs a "data" object, and is delivered with code 1. A transport failure is
 * delivered as onError with code 10001.
 */
package com.lanrato.riversdk.core.facebook.social.web;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.ShareFeed;
import com.lanrato.riversdk.core.webshare.request.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends WebRequestUtil for the inherited checkResult, buildRequestEntity and
 * requestServerTimestamp helpers that every method here relies on.
 */
public class SocialWebRequest extends WebRequestUtil {

    /**
     * Log tag shared by every info and error log line in this class.
     */
    public static final String TAG4 = "SocialWebRequestUtil";

    /**
     * Base for every request URL, joined to each endpoint path by plain string concatenation with
     * no separator added, so host "h/" plus "social/like" gives "h/social/like".
     */
    private String hostUrl; // 请求Host
    /**
     * Handed to buildRequestEntity on every request; it is set only in the constructor and never
     * changed afterwards.
     */
    private String secretKey;

    /**
     * Bundle.getString returns null for an absent key, so a missing "FBSOCIAL_APP_HOST" or
     * "SECRETKEY" leaves the matching field null for the lifetime of this object.
     */
    public SocialWebRequest(Bundle paramsMap) {
        hostUrl = paramsMap.getString("FBSOCIAL_APP_HOST");
        secretKey = paramsMap.getString("SECRETKEY");
    }

    /**
     * 请求服务器时间
     * 
     * @param context
     * @param paramsMap
     * @param callback
     */
    public void requestServerTime(Activity context, Bundle paramsMap, final ResultCallback3<Long> callback) {
        // Fetching and parsing the timestamp are left to the inherited requestServerTimestamp,
        // which receives the built URL, the stored key and the caller's params unchanged.
        String reqUrl = hostUrl + "common/time";
        requestServerTimestamp(context, reqUrl, secretKey, paramsMap, callback);
    }

    /**
     * 请求服务器点赞
     * 
     * @param context
     * @param paramsMap
     * @param callback
     */
    public void requestServerLiked(Activity context, Bundle paramsMap, final ResultCallback3<JSONObject> callback) {
        String reqUrl = hostUrl + "social/like";
        // The caller's Bundle is used as is, with no extra keys added; the reply arrives as a
        // JSONObject and is translated into the caller's ResultCallback3 below.
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl,
                buildRequestEntity(secretKey, paramsMap), true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerLiked callbackSuccess result=" + StringUtils.jsonToString(result));

                        // checkResult also receives the caller's callback. This method calls
                        // onSuccess only when checkResult returns true and a "data" object is
                        // present; otherwise it makes no success call of its own.
                        boolean isSuccess = checkResult(result, callback);
                        JSONObject resultObj = result.optJSONObject("data");
                        if (isSuccess && resultObj != null) {
                            // Code 1 is the success code used on every success path in this class;
                            // the raw "data" object is passed through without parsing.
                            callback.onSuccess(1, resultObj);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerLiked callbackError msg=" + msg);
                        // Every transport-level failure in this class is reported with the same
                        // code 10001 and the message passed on unchanged, so callers cannot tell
                        // the endpoints apart by code.
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * 请求服务器奖励品信息列表
     * 
     * @param context
     * @param paramsMap
     * @param callback
     */
    public void requestServerRewardList(Activity context, Bundle paramsMap, final ResultCallback3<List<RewardItem>> callback) {
        String reqUrl = hostUrl + "social/reward_list";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, buildRequestEntity(secretKey, paramsMap),
                true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerRewardList callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        // parseRewardList runs checkResult itself and builds the list, so this
                        // handler only logs and delegates.
                        parseRewardList(result, callback);
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerRewardList callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * 请求服务器奖励品发放记录列表
     * 
     * @param context
     * @param paramsMap
     * @param callback
     */
    public void requestServerRewardRecord(Activity context, Bundle paramsMap,
            final ResultCallback3<List<RewardRecordItem>> callback) {
        String reqUrl = hostUrl + "social/reward_record";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, buildRequestEntity(secretKey, paramsMap),
                true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerRewardRecord callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        // parseRecordList performs the checkResult test and the list building for
                        // this endpoint.
                        parseRecordList(result, callback);
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerRewardRecord callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * 请求服务器分享内容
     * 
     * @param context
     * @param paramsMap
     * @param callback
     */
    public void requestServerShareContent(Activity context, Bundle paramsMap,
            final ResultCallback3<ShareFeed[]> callback) {
        String reqUrl = hostUrl + "social/share_content";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, buildRequestEntity(secretKey, paramsMap),
                true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerShareContent callbackSuccess result="
                                + StringUtils.jsonToString(result));
                        // The same gate as the other handlers: no onSuccess unless checkResult
                        // returns true and "data" is an object.
                        boolean isSuccess = checkResult(result, callback);
                        JSONObject resultObj = result.optJSONObject("data");
                        if (isSuccess && resultObj != null) {
                            // The array always holds two entries in fixed order: index 0 is built
                            // from "FACEBOOK" and index 1 from "LINE". A missing key makes
                            // optJSONObject return null, and that null is handed to the ShareFeed
                            // constructor as is.
                            ShareFeed[] feeds = new ShareFeed[] {
                                    new ShareFeed(resultObj.optJSONObject("FACEBOOK")),
                                    new ShareFeed(resultObj.optJSONObject("LINE")) };

                            callback.onSuccess(1, feeds);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerShareContent callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * 请求服务器社交功能基础信息
     * 
     * @param context
     * @param paramsMap
     * @param callback
     */
    public void requestServerSocialInitial(Activity context, Bundle paramsMap,
            final ResultCallback3<ShareContent> callback) {
        String reqUrl = hostUrl + "social/basic";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, buildRequestEntity(secretKey, paramsMap),
                true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerSocialInitial callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        boolean isSuccess = checkResult(result, callback);
                        JSONObject resultObj = result.optJSONObject("data");
                        if (isSuccess && resultObj != null) {
                            // The whole "data" object goes to the ShareContent constructor, which
                            // picks out its own fields.
                            ShareContent inviteContent = new ShareContent(resultObj);
                            callback.onSuccess(1, inviteContent);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerSocialInitial callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * Sends the Facebook ids of the given friends as one comma-joined string under "friendList"
     * and passes back the server's "data" object.
     */
    public void requestFriendsStatus(Activity context, List<Friend> friendList, Bundle paramsMap,
                                     final ResultCallback3<JSONObject> callback) {
        StringBuilder builder = new StringBuilder();
        // The guard matters for an empty list: the builder stays empty and "friendList" is sent as
        // "". Without it, setLength(-1) would throw StringIndexOutOfBoundsException.
        if (friendList.size() > 0) {
            for (int i = 0; i < friendList.size(); i++) {
                // Each id is followed by a comma, so ids "a" and "b" give "a,b," here, and the
                // trim below turns that into "a,b".
                builder.append(friendList.get(i).getFbId()+",");
            }

            // 去掉末尾的逗号
            builder.setLength(builder.length() - 1);
        }
        // The params are copied into a new Bundle so the caller's paramsMap is never modified.
        // Because putString runs after putAll, "friendList" overrides any key of the same name in
        // paramsMap.
        Bundle bundle1 = new Bundle();
        bundle1.putAll(paramsMap);
        bundle1.putString("friendList",builder.toString());
        RequestEntity entity = buildRequestEntity(secretKey,bundle1);
        String reqUrl = hostUrl + "social/getfriendlist";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, entity,
                true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestFriendsStatus callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        // Success again needs both a true checkResult and a "data" object before
                        // the object is passed on.
                        boolean isSuccess = checkResult(result, callback);
                        JSONObject resultObj = result.optJSONObject("data");
                        if (isSuccess && resultObj != null) {
                            callback.onSuccess(1, resultObj);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestFriendsStatus callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }


    /**
     * 请求邀请
     * 
     * @param context
     * @param paramsMap
     */
    public void requestServerInvited(Activity context, String requestId, String invitees, Bundle paramsMap,
            final ResultCallback3<JSONObject> callback) {
        // The caller's Bundle is copied first, so "requestId" and "invitees" replace any
        // same-named entries without touching paramsMap; both are put even when null.
        Bundle bundle1 = new Bundle();
        bundle1.putAll(paramsMap);
        bundle1.putString("requestId",requestId);
        bundle1.putString("invitees",invitees);
        RequestEntity entity = buildRequestEntity(secretKey, bundle1);

        String reqUrl = hostUrl + "social/invite";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, entity,
                true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerInvited callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        // Only the outcome of checkResult matters for this endpoint; any "data" in
                        // the reply is ignored.
                        boolean isSuccess = checkResult(result, callback);
                        if (isSuccess) {
                            // Success carries a null payload, so callers must not dereference the
                            // result value.
                            callback.onSuccess(1, null);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerInvited callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * 请求分享
     * 
     * @param context
     * @param shareType
     * @param paramsMap
     * @param callback
     */
    public void requestServerShared(Activity context, String postId, String shareType, Bundle paramsMap,
            final ResultCallback3<String> callback) {
        // The copy keeps paramsMap unmodified while the share fields are added on top of it.
        Bundle bundle1 = new Bundle();
        bundle1.putAll(paramsMap);
        // postId is added only when StringUtils.isNotEmpty accepts it; otherwise any "postId"
        // already present in paramsMap is sent unchanged.
        if (StringUtils.isNotEmpty(postId)) {
            bundle1.putString("postId", postId);
        }
        // shareType is always written, even when null, and it overrides any value of the same key
        // taken from paramsMap.
        bundle1.putString("shareType",shareType);
        RequestEntity entity = buildRequestEntity(secretKey, bundle1);

        String reqUrl = hostUrl + "social/share";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, entity, true,
                new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerShared callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        boolean isSuccess = checkResult(result, callback);
                        JSONObject resultObj = result.optJSONObject("data");
                        if (isSuccess && resultObj != null) {
                            // The reply's shareType comes back to the caller. org.json's optString
                            // yields an empty string when the key is absent, so success can
                            // deliver "" rather than null.
                            String shareTypeNew = resultObj.optString("shareType");
                            callback.onSuccess(1, shareTypeNew);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerShared callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * 请求发放奖励品
     * 
     * @param context
     * @param paramsMap
     */
    public void requestServerGetReward(Activity context, String rewardId, String rewardType,
            Bundle paramsMap, final ResultCallback3<String> callback) {
        // The copy lets the reward keys be added without changing the caller's Bundle.
        Bundle bundle1 = new Bundle();
        bundle1.putAll(paramsMap);
        // A rewardId of exactly "0" is left out of the request. Because "0".equals(null) is false,
        // a null rewardId is still put as a null entry.
        if (!"0".equals(rewardId)) {
            bundle1.putString("rewardId", rewardId);
        }
        // rewardType is always set, overriding any same-named entry from paramsMap.
        bundle1.putString("rewardType", rewardType);
        RequestEntity entity = buildRequestEntity(secretKey, bundle1);

        String reqUrl = hostUrl + "social/reward";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, entity, true,
                new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerGetReward callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        boolean isSuccess = checkResult(result, callback);
                        JSONObject resultObj = result.optJSONObject("data");
                        if (isSuccess && resultObj != null) {
                            // As with sharing, the reply's rewardType goes back to the caller, and
                            // a missing key gives "" through optString.
                            String rewardTypeNew = resultObj.optString("rewardType");
                            callback.onSuccess(1, rewardTypeNew);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerGetReward callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    // ======================================私有接口=======================================//

    /**
     * 解析服务器返回的奖励品信息列表
     * 
     * @param result
     */
    private void parseRewardList(JSONObject result, ResultCallback3<List<RewardItem>> callback) {
        // Used by requestServerRewardList. onSuccess runs only when checkResult returns true and
        // "data" is an object.
        boolean isSuccess = checkResult(result, callback);
        JSONObject resultObj = result.optJSONObject("data");
        if (isSuccess && resultObj != null) {
            // The list is created before the array is read, so a "data" object without
            // "reward_list" still gives onSuccess an empty list rather than no call.
            List<RewardItem> list = new ArrayList<RewardItem>();
            JSONArray delArr = resultObj.optJSONArray("reward_list");
            if (delArr != null) {
                for (int i = 0; i < delArr.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed straight to the RewardItem constructor. Order follows the
                    // array index.
                    RewardItem item = new RewardItem(delArr.optJSONObject(i));
                    list.add(item);
                }
            }
            callback.onSuccess(1, list);
        }
    }

    /**
     * 解析服务器返回的奖励品发放记录列表
     * 
     * @param result
     */
    private void parseRecordList(JSONObject result, ResultCallback3<List<RewardRecordItem>> callback) {
        // Same flow as parseRewardList but reads "record_list" and builds RewardRecordItem
        // entries; used by requestServerRewardRecord.
        boolean isSuccess = checkResult(result, callback);
        JSONObject resultObj = result.optJSONObject("data");
        if (isSuccess && resultObj != null) {
            // An absent or non-array "record_list" still gives an empty list to onSuccess.
            List<RewardRecordItem> list = new ArrayList<RewardRecordItem>();
            JSONArray delArr = resultObj.optJSONArray("record_list");
            if (delArr != null) {
                for (int i = 0; i < delArr.length(); i++) {
                    // Each array slot becomes one item in index order; a non-object slot is handed
                    // to the constructor as null.
                    RewardRecordItem item = new RewardRecordItem(delArr.optJSONObject(i));
                    list.add(item);
                }
            }
            callback.onSuccess(1, list);
        }
    }

    /**
     * Posts the caller's params unchanged to "social/initstatus" and returns the raw "data"
     * object. Parsing is left entirely to the caller.
     */
    public void requestRedPointStatus(Activity context, Bundle paramsMap,
                                     final ResultCallback3<JSONObject> callback) {
        String reqUrl = hostUrl + "social/initstatus";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl,
                buildRequestEntity(secretKey, paramsMap), true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestRedPointStatus callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        // The same gate as the other handlers: checkResult must return true and
                        // "data" must be an object.
                        boolean isSuccess = checkResult(result, callback);
                        JSONObject resultObj = result.optJSONObject("data");
                        if (isSuccess && resultObj != null) {
                            callback.onSuccess(1, resultObj);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestRedPointStatus callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * Joins the given strings with commas into a single "list" parameter and posts it to
     * "social/receivegift". Success reports only that the call worked.
     */
    public void requestServerReceiveGift(Activity context, List<String> paramsList, Bundle paramsMap,
                                        final ResultCallback3<JSONObject> callback) {
        StringBuilder builder = new StringBuilder();
        // Skipping the trim on an empty list avoids setLength(-1) and sends "list" as an empty
        // string; for entries "x" and "y" the value is "x,y".
        if (paramsList.size() > 0) {
            for (int i = 0; i < paramsList.size(); i++) {
                builder.append(paramsList.get(i)+",");
            }

            // 去掉末尾的逗号
            builder.setLength(builder.length() - 1);
        }
        // Copying into a new Bundle keeps the caller's map intact, and "list" overrides any
        // same-named key from paramsMap.
        Bundle bundle1 = new Bundle();
        bundle1.putAll(paramsMap);
        bundle1.putString("list",builder.toString());
        RequestEntity entity = buildRequestEntity(secretKey,bundle1);
        String reqUrl = hostUrl + "social/receivegift";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, entity,
                true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerReceiveGift callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        // Only checkResult decides success here; the reply's "data" is not read.
                        boolean isSuccess = checkResult(result, callback);
                        if (isSuccess) {
                            // As with invitations, success carries a null payload.
                            callback.onSuccess(1, null);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerReceiveGift callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }

    /**
     * Same comma-joining and Bundle copying as requestServerReceiveGift, but the path is
     * "social/sendgift" and the server's "data" object is returned.
     */
    public void requestServerPresentGift(Activity context, List<String> paramsList, Bundle paramsMap,
                                         final ResultCallback3<JSONObject> callback) {
        StringBuilder builder = new StringBuilder();
        // An empty list sends "list" as "" and skips the trailing-comma trim, which would
        // otherwise call setLength(-1).
        if (paramsList.size() > 0) {
            for (int i = 0; i < paramsList.size(); i++) {
                builder.append(paramsList.get(i)+",");
            }

            // 去掉末尾的逗号
            builder.setLength(builder.length() - 1);
        }
        Bundle bundle1 = new Bundle();
        bundle1.putAll(paramsMap);
        bundle1.putString("list",builder.toString());
        RequestEntity entity = buildRequestEntity(secretKey,bundle1);
        String reqUrl = hostUrl + "social/sendgift";
        DoRequestUtil.getInstance().doPostRequestWithProgress(context, reqUrl, entity,
                true, new ResultCallback2<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG4, "requestServerPresentGift callbackSuccess result="
                                + StringUtils.jsonToString(result));

                        // Unlike receiving a gift, this handler needs a "data" object as well as a
                        // true checkResult before it calls onSuccess.
                        boolean isSuccess = checkResult(result, callback);
                        JSONObject resultObj = result.optJSONObject("data");
                        if (isSuccess && resultObj != null) {
                            // The raw "data" object is passed through unparsed with success code
                            // 1.
                            callback.onSuccess(1, resultObj);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG4, "requestServerPresentGift callbackError msg=" + msg);
                        callback.onError(10001, msg);
                    }
                });
    }
}
