/*
 * Runs a Facebook share that the game server can reward, step by step through callbacks. share()
 * first asks the server for its time and stores the clock offset in a Bundle that goes with the
 * request. It then either fetches share content with a signed POST, or uploads a local image on
 * the TaskExecutor and gets the content back from that upload. Next it posts the content through
 * SocialAction on Facebook and, if that succeeds, asks the server for the reward. Each outcome
 * ends in FinishCallback.onFinished, where 1 means a reward was granted, 0 a request or server
 * failure, -1 a user cancel, and other values are Facebook error codes. init must be called before
 * share.
 */
package com.lanrato.riversdk.core.webshare.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BitmapUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.BaseShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.content.ShareContent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * @describe: Facebook分享管理类，支持带图片的分享
 */

public class FacebookShare extends BaseShare{
    public static final String TAG = "FacebookShare";
    /**
     * volatile is needed so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile FacebookShare instance;
    private AtomicBoolean sharing = new AtomicBoolean(false);

    /**
     * The paths are added straight after this value, as in appHost + "common/time", so the
     * configured host must end with its own separator.
     */
    private String appHost;
    private String secretKey;
    /**
     * Shared by every call on the singleton: share() sets it, and the server-time callback reads
     * it later to choose the image or no-image path, so a second share started before that
     * callback arrives replaces the first one's choice.
     */
    private Uri imageUri;

    private FacebookShare(){}

    public static FacebookShare getInstance(){
        if (instance == null){
            synchronized (FacebookShare.class){
                if (instance == null){
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    /**
     * 获取启用FacebookShare所需的配置信息
     * @param configs 配置参数合集
     */
    public void init(Bundle configs){
        // Both values come from the SDK configuration Bundle, and an empty value for either stops
        // setup with IllegalArgumentException. secretKey signs every request in this class.
        appHost = configs.getString("FBSOCIAL_APP_HOST");
        secretKey = configs.getString("SECRETKEY");
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)){
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * 发起Facebook分享
     * @param activity 上下文
     * @param awardInfo 奖励基本信息
     * @param uri 分享图片，可为空
     * @param finishCallback 分享结束回调
     */
    public void share(Activity activity, ShareAwardInfo awardInfo, Uri uri, FinishCallback finishCallback){
        // Both branches take the same path except for the image. With no image, any earlier
        // imageUri is cleared so an old image is not uploaded again; with an image, the award info
        // is validated first.
        if (uri == null){
            this.imageUri = null;
            requestServerTime(activity, buildAwardBundle(awardInfo), finishCallback);
        }else {
            validateAwardInfo(awardInfo);
            this.imageUri = uri;
            requestServerTime(activity, buildAwardBundle(awardInfo), finishCallback);
        }
    }

    private void requestServerTime(final Activity activity, final Bundle bundle, final FinishCallback callback){
        // Every request below starts by syncing with the server clock, because the signed
        // timestamps it sends must match server time.
        sharing.set(true);
        String url = appHost + "common/time";
        // requestServerTimestamp is inherited and posts to common/time. Its callback gets the
        // server's timestamp value.
        requestServerTimestamp(activity, url, secretKey, bundle, new ResultCallback3<Long>() {
            @Override
            public void onSuccess(int result, Long serverTimeMillis) {

                // Local time is cut to whole seconds before the subtraction. For example, a server
                // value of 1030 against a local 1000 gives a difference of 30.
                long currentTimeMillis = System.currentTimeMillis() / 1000;
                long difference = serverTimeMillis - currentTimeMillis;

                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:"
                        + serverTimeMillis + " difference:" + difference);

                // The offset rides in the bundle so each later request can rebuild server time as
                // local seconds plus difference; 5 s later in the example above that gives 1005 +
                // 30 = 1035.
                bundle.putLong("difference", difference);

                if (imageUri != null){
                    shareWithImage(activity, imageUri, bundle, callback);
                }else {
                    requestShareContent(activity, bundle, callback);
                }
            }

            @Override
            public void onError(int result, String msg) {
                // Both network errors and a server result other than 1 end the share here with the
                // code the timestamp request supplied.
                callback.onFinished(result, msg);
            }

            @Override
            public void onFailure(int result, String msg) {
                callback.onFinished(result, msg);
            }
        });
    }

    /*
        向服务器请求分享信息
     */
    private void requestShareContent(final Activity activity, final Bundle bundle, final FinishCallback callback){
        // The request carries the bundle's award fields plus a timestamp, and it is signed last,
        // over every field added so far.
        HashMap<String, String> requestEntity = RequestEntity.obtain(bundle);
        String url = appHost + "ingame/get_share_content";
        // Bundle.getLong returns 0 when "difference" is missing, so without a time sync this would
        // be plain local time.
        long serverTimeMillis = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(serverTimeMillis));
        // 签名
        String sign = generateSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, url,
                requestEntity, true, new ResultCallback2<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleShareContent(activity, result, bundle, callback);
            }

            @Override
            public void callbackError(String message) {
                // A transport failure ends the flow with code 0.
                callback.onFinished(0, message);
            }
        });
    }

    /*
      向服务器请求分享信息 带图片方式
    */
    private void shareWithImage(final Activity activity, Uri uri, final Bundle bundle
            , final FinishCallback callback){
        // Builds and signs the same fields as requestShareContent, but the image travels as a file
        // part that the signature does not cover.
        RequestEntity entity = RequestEntity.obtain(bundle);
        String url = appHost + "ingame/get_share_content";
        long serverTime = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        entity.put("timestamp", String.valueOf(serverTime));
        // 签名
        String sign = generateSign(entity, secretKey);
        entity.put("sign", sign);

        // The file copy, compression and upload are handed to TaskExecutor instead of running
        // inside this call.
        TaskExecutor.getInstance().execute(new ImageUploadTask(this, activity, uri,
                url, entity, bundle, callback));
    }

    /**
     * Carries everything the upload step needs: the signed entity, the shared bundle and the
     * callback to finish with.
     */
    class ImageUploadTask implements Runnable{

        final FacebookShare facebookShare;
        final Activity activity;
        final Uri uri;
        final String url;
        final RequestEntity entity;
        final Bundle bundle;
        final FinishCallback callback;

        ImageUploadTask(FacebookShare facebookShare, Activity activity, Uri uri, String url
                , RequestEntity entity, Bundle bundle, FinishCallback callback){
            this.facebookShare = facebookShare;
            this.activity = activity;
            this.uri = uri;
            this.url = url;
            this.entity = entity;
            this.bundle = bundle;
            this.callback = callback;
        }

        @Override
        public void run() {

            // The content Uri is copied to a file path first, since the upload works from a path.
            // An empty path ends the share with code 0 and no request sent.
            String imagePath = FileUtils.saveImageFromUri(activity, uri);
            if (!TextUtils.isEmpty(imagePath)){
                // The saved file is compressed in place before upload, so the same path then
                // points at the smaller file.
                BitmapUtils.compressAndSaveSampled(imagePath);
                // The image is sent in the form field "pic" with the signed fields. The reply is
                // handled the same way as a content request with no image.
                DoRequestUtil.getInstance().uploadFile(activity, url, "pic", imagePath,
                        entity, true, new ImageUploadCallback(this));
            }else {
                callback.onFinished(0, "save image failed");
            }
        }

        /**
         * Passes the upload reply into the shared content handler, so both paths continue the same
         * way from here on.
         */
        class ImageUploadCallback implements ResultCallback2<JSONObject>{

            final ImageUploadTask imageUploadTask;
            ImageUploadCallback(ImageUploadTask imageUploadTask){
                this.imageUploadTask = imageUploadTask;
            }

            @Override
            public void callbackError(String message) {
                imageUploadTask.callback.onFinished(0, message);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                imageUploadTask.facebookShare.handleShareContent(activity, result,
                        imageUploadTask.bundle, imageUploadTask.callback);
            }
        }
    }

    private void handleShareContent(final Activity activity, JSONObject result
            , final Bundle bundle, final FinishCallback callback){

        // checkResult reports a missing or non-1 result code through onFailure, which this adapter
        // turns into onFinished(0, msg).
        boolean isSuccess = checkResult(result, new ResultCallback3<String>() {
            @Override
            public void onSuccess(int result, String msg) {
                callback.onFinished(result, msg);
            }

            @Override
            public void onError(int result, String msg) {
                callback.onFinished(result, msg);
            }

            @Override
            public void onFailure(int result, String msg) {
                callback.onFinished(result, msg);
            }
        });

        // The share continues only when the result code is 1 and a data object exists. TITLE,
        // LINK, THUMB, DESCRIPTION and TOKEN each read as an empty string when absent.
        JSONObject dataObject = result.optJSONObject("data");
        if (isSuccess && dataObject != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + dataObject.toString());
            String title = dataObject.optString("TITLE");
            String linkUrl = dataObject.optString("LINK");
            String image = dataObject.optString("THUMB");
            String description = dataObject.optString("DESCRIPTION");
            String token = dataObject.optString("TOKEN");

            // The server's TOKEN is kept in the bundle, which requestShareReward later passes to
            // RequestEntity.obtain.
            bundle.putString("token", token);
            shareToFacebook(activity, title, description, image, linkUrl, bundle, callback);
        }
    }


    /**
     * 请求分享Facebook
     */
    private void shareToFacebook(final Activity activity, String title, String description, String image
            , String linkUrl, final Bundle bundle, final FinishCallback callback){

        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = description;
        shareContent.imageUrl = image;
        shareContent.contentUrl = linkUrl;

        // A new SocialAction replaces the inherited socialProvider on each share, so this field
        // always belongs to the latest share.
        socialProvider = new SocialAction();
        socialProvider.setPlatform(PlatformInfo.Platform.FACEBOOK)
                .share(activity, shareContent, new SocialCallback<Bundle>() {
                    // 当分享成功后，将向游戏服务器请求该分享所获得奖励
                    @Override
                    public void onSuccess(Bundle result) {
                        // Facebook's post id from the result Bundle is passed on so the server can
                        // check which post earns the reward.
                        String postId = result.getString("postId");
                        requestShareReward(activity, postId, bundle, callback);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "requestFBShare onCancel");
                        // -1 marks a share the user cancelled, which callers can tell apart from
                        // the 0 used for request failures.
                        callback.onFinished(-1, "cancel");
                    }

                    @Override
                    public void onError(int errorCode, String message, Map<String, Object> extras) {
                        LogHelper.w(TAG, "requestFBShare onError code = " + errorCode + " msg = " + message);
                        // Facebook's own error or failure code is passed through as the finish
                        // code.
                        callback.onFinished(errorCode, message);
                    }

                    @Override
                    public void onFailure(int resultCode, String message) {
                        LogHelper.w(TAG, "requestFBShare onFailed code = " + resultCode + " msg = " + message);
                        callback.onFinished(resultCode, message);
                    }
                });
    }

    private void requestShareReward(final Activity activity, String postId, final Bundle bundle, final FinishCallback callback){
        String url = appHost + "ingame/get_share_reward";

        HashMap<String, String> requestEntity = RequestEntity.obtain(bundle);
        // The timestamp comes from the same stored offset, and the signature is computed before
        // postId is added, so postId is not part of the signed string.
        long serverTimeMillis = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(serverTimeMillis));
        // 签名
        String sign = generateSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        // postId is sent only when Facebook returned a non-empty one.
        if (!StringUtils.isEmpty(postId)){
            requestEntity.put("postId" , postId);
        }
        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, url
                , requestEntity, true, new ResultCallback2<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                String message = result.optString("msg");
                int resultCode = result.optInt("result");
                // Only result 1 counts as a granted reward; any other code, including a missing
                // one that optInt reads as 0, finishes with 0 and the server's msg.
                if (resultCode == 1){
                    callback.onFinished(1, message);
                }else {
                    callback.onFinished(0, message);
                }
            }

            @Override
            public void callbackError(String message) {
                callback.onFinished(0, message);
            }
        });
    }
}
