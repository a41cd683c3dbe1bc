/*
 * Runs a share-for-reward flow on Twitter through a singleton that init must first configure with
 * the social server host and a signing key. share records whether an image Uri was given, then
 * fetches the server time so that later requests send timestamps in the server's clock. Without an
 * image the share content is requested directly. With an image, the image is saved, compressed and
 * uploaded to the same endpoint on a TaskExecutor task. The reply's title, link, thumbnail and
 * token feed a SocialAction share, and the returned post id goes to the reward endpoint. Outcomes
 * reach FinishCallback.onFinished as 1 for a granted reward, -1 for a user cancel, and otherwise
 * the failing step's code or 0.
 */
package com.lanrato.riversdk.core.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BitmapUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.debug.DebugTipSwitch;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.BaseShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.content.ShareContent;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwitterShare extends BaseShare {
    public static final String TAG = "TwitterShare";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TwitterShare instance;

    private String baseUrl;
    private String secretKey;
    /**
     * Set by share and read later in the server-time callback to choose between the image upload
     * and the plain content request.
     */
    private Uri imageUri;

    private TwitterShare() {
    }

    public static TwitterShare getInstance() {
        if (instance == null) {
            synchronized (TwitterShare.class) {
                if (instance == null) {
                    instance = new TwitterShare();
                }
            }
        }
        return instance;
    }

    /**
     * baseUrl is joined to relative paths by plain concatenation, so a host "h/" gives
     * "h/common/time".
     */
    public void init(Activity activity, Bundle extData) {
        baseUrl = extData.getString("SOCIAL_APP_HOST");
        secretKey = extData.getString("SECRETKEY");

        String tKey = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
        String tSecret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");
        boolean debug = DebugTipSwitch.isEnabled();
        // The Twitter keys come from app resources and are configured before the parameter check,
        // so this step runs even when init then throws.
        PlatformInfo.configureTwitter(tKey, tSecret, debug);

        // 检查基础参数
        if (StringUtils.isEmpty(baseUrl) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Both branches build the bundle and request the server time the same way. Only the image
     * branch runs validateAwardInfo, and imageUri records which branch was taken.
     */
    public void share(final Activity activity, final ShareAwardInfo shareAwardInfo, Uri uri, final FinishCallback callback) {
        if (uri == null) {
            imageUri = null;
            Bundle bundle = buildAwardBundle(shareAwardInfo);
            requestServerTime(activity, bundle, callback);
        } else {
            validateAwardInfo(shareAwardInfo);

            imageUri = uri;
            Bundle bundle = buildAwardBundle(shareAwardInfo);
            requestServerTime(activity, bundle, callback);
        }
    }

    // 请求 common/time 获取服务器时间戳
    private void requestServerTime(final Activity activity, final Bundle bundle, final FinishCallback callback) {
        String url = baseUrl + "common/time";
        requestServerTimestamp(activity, url, secretKey, bundle, new ResultCallback3<Long>() {

            @Override
            public void onSuccess(int code, Long resultObj) {
                // The difference is the server value minus device seconds. For example, a server
                // value of 1000 and device time of 990 give 10, and a later request at device
                // second 995 then sends timestamp 1005.
                long serverTimeMillis = resultObj;
                long currentTimeMills = System.currentTimeMillis() / 1000;
                long difference = serverTimeMillis - currentTimeMills;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + difference);
                bundle.putLong("difference", difference);

                if (imageUri != null) {
                    uploadImageAndShare(activity, imageUri, bundle, callback);
                } else {
                    requestTwitterContent(activity, bundle, callback);
                }

            }

            @Override
            public void onError(int code, String msg) {
                // Both error kinds from the time request end the flow with the server's code and
                // message, and no share is attempted.
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
    }

    // 上传图片到服务器并获取分享内容
    private void uploadImageAndShare(final Activity activity, final Uri uri, final Bundle bundle, final FinishCallback callback) {
        // Uses the same timestamp and sign steps as requestTwitterContent. The sign is computed
        // after the timestamp is added, so the timestamp is covered by it.
        RequestEntity entity = RequestEntity.obtain(bundle);
        String url = baseUrl + "ingame/get_twitter_content";
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference"));
        entity.put("timestamp", timeStamp);
        String signString = generateSign(entity, secretKey);
        entity.put("sign", signString);
        // Saving and uploading the image is handed to TaskExecutor instead of running inside this
        // callback.
        TaskExecutor.getInstance().execute(new ImageUploadTask(this, activity, uri, url, entity, bundle, callback));
    }

    /**
     * Carries everything the upload needs so it can run on its own, and keeps its own TwitterShare
     * reference to handle the reply.
     */
    class ImageUploadTask implements Runnable {
        final TwitterShare twitterShare;
        final Activity activity;
        final Uri uri;
        final String url;
        final RequestEntity entity;
        final Bundle bundle;
        final FinishCallback callback;

        ImageUploadTask(TwitterShare twitterShare, Activity activity, Uri uri, String url, RequestEntity entity, Bundle bundle, FinishCallback callback) {
            this.twitterShare = twitterShare;
            this.activity = activity;
            this.uri = uri;
            this.url = url;
            this.entity = entity;
            this.bundle = bundle;
            this.callback = callback;
        }

        @Override
        public void run() {
            // An empty path means the Uri could not be saved to a file, and the flow then ends
            // with code 0.
            String imagePath = FileUtils.saveImageFromUri(activity, uri);
            if (!TextUtils.isEmpty(imagePath)) {
                // The saved file goes through compressAndSaveSampled at the same path before it is
                // uploaded under the field "pic".
                BitmapUtils.compressAndSaveSampled(imagePath);

                String fileKey = "pic";
                DoRequestUtil.getInstance().uploadFile(activity, url, fileKey, imagePath, entity, true, new ImageUploadCallback(this));
            } else {
                // Posts the failure through runOnUiThread so the callback runs on the UI thread,
                // whichever thread TaskExecutor used.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished(0, "save image failed");
                    }
                });
            }
        }

        /**
         * Reaches back through the task for the activity, bundle and FinishCallback. A successful
         * reply goes through the same handleShareContent as the text-only path.
         */
        class ImageUploadCallback implements ResultCallback2<JSONObject> {
            final ImageUploadTask task;

            ImageUploadCallback(ImageUploadTask task) {
                this.task = task;
            }

            @Override
            public void callbackSuccess(JSONObject resultObj) {
                task.twitterShare.handleShareContent(task.activity, resultObj, task.bundle, task.callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // Upload errors end the flow with code 0 and the error text.
                task.callback.onFinished(0, errorMsg);
            }
        }
    }

    // 获取请求的信息，然后进行配置
    private void requestTwitterContent(final Activity activity, final Bundle bundle, final FinishCallback callback) {
        HashMap<String, String> params = RequestEntity.obtain(bundle);
        String url = baseUrl + "ingame/get_twitter_content";

        // The timestamp is device seconds plus the stored difference. The sign is then generated
        // over all params, timestamp included, and added as "sign".
        long currentTimeMills = System.currentTimeMillis();
        String timeStamp = String.valueOf(currentTimeMills / 1000 + bundle.getLong("difference"));

        params.put("timestamp", timeStamp);

        String signString = generateSign(params, secretKey);
        params.put("sign", signString);

        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, url, params, true, new ResultCallback2<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject resultObj) {
                handleShareContent(activity, resultObj, bundle, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });
    }

    // 处理ShareContent，调用分享
    private void handleShareContent(final Activity activity, JSONObject resultObj, final Bundle bundle, final FinishCallback callback) {
        // checkResult gets its own callback wired to FinishCallback, and its boolean return
        // decides below whether the share goes ahead.
        boolean isRequestSuccess = checkResult(resultObj, new ResultCallback3<String>() {
            @Override
            public void onSuccess(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
        // A failed check or a missing data object stops the flow here with no share. The token is
        // stored in the bundle that requestReward passes to RequestEntity.obtain.
        JSONObject data = resultObj.optJSONObject("data");
        if (isRequestSuccess && data != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + data.toString());

            // optString returns an empty string for an absent key, so missing fields reach the
            // share as empty text rather than null.
            String title = data.optString("TITLE");
            String link = data.optString("LINK");
            String thumb = data.optString("THUMB");
            String description = data.optString("DESCRIPTION");
            String token = data.optString("TOKEN");

            bundle.putString("token", token);

            shareToTwitter(activity, title, description, thumb, link, bundle, callback);
        }
    }

    /**
     * The thumbnail URL goes into the deprecated imageUrl field, and the link goes into
     * contentUrl.
     */
    private void shareToTwitter(final Activity activity, final String title, final String description, final String thumbUrl, final String content, final Bundle bundle, final FinishCallback callback) {
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = description;
        shareContent.imageUrl = thumbUrl;
        shareContent.contentUrl = content;

        // Each share replaces the inherited socialProvider with a new Twitter SocialAction.
        socialProvider = new SocialAction();
        socialProvider.setPlatform(PlatformInfo.Platform.TWITTER);
        socialProvider.share(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The post id is passed on even if the result lacks it, and requestReward adds it
                // only when it is non-empty.
                String postId = result.getString("postId");
                requestReward(activity, postId, bundle, callback);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestTwitterShare onCancel");
                // 用户关闭分享，不做特殊处理
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extend) {
                LogHelper.w(TAG, "requestTwitterShare onError code = " + errorCode + " msg = " + errorMsg);
                callback.onFinished(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestTwitterShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }
        });
    }

    // 获取奖励
    private void requestReward(final Activity activity, final String postId, final Bundle bundle, final FinishCallback callback) {
        String url = baseUrl + "ingame/get_twitter_reward";
        HashMap<String, String> params = RequestEntity.obtain(bundle);

        long currentTimeMills = System.currentTimeMillis();
        String timeStamp = String.valueOf(currentTimeMills / 1000 + bundle.getLong("difference"));

        params.put("timestamp", timeStamp);

        // The sign is computed before postId is added, so postId is sent but is not among the
        // params passed to generateSign.
        String signString = generateSign(params, secretKey);
        params.put("sign", signString);

        if(!StringUtils.isEmpty(postId)) {
            params.put("postId", postId);
        }

        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, url, params, true, new ResultCallback2<JSONObject>() {

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject resultObj) {
                String msg = resultObj.optString("msg");
                // optInt yields 0 for a missing result, so only an explicit 1 reports success with
                // code 1. Any other value reports 0 with the server's msg.
                int result = resultObj.optInt("result");
                if (result == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }
        });
    }
}
