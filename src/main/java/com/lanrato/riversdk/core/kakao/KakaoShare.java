/*
 * Runs a share-for-reward flow against a game server and a Kakao social provider. init must run
 * first, because each step builds URLs from hostUrl and signs requests with secretKey. shareAward
 * gets the server clock and stores a time offset in the bundle. When there is an image,
 * ImageUploadTask and UploadListener upload it off the calling thread and then resume at
 * requestKakaoContent. The content reply gives the share text and a token, the provider shares it,
 * and a successful share leads to requestReward. Results reach the FinishCallback as 1 success, 0
 * failure, -1 user cancel or 10001 network error.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.BaseShare;
import com.lanrato.riversdk.core.share.BaseShare.FinishCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.content.ShareContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KakaoShare extends BaseShare {

    public static final String TAG3 = "KakaoShare";

    /**
     * volatile, so the double-checked lock in getInstance never hands another thread a partly
     * built object.
     */
    private volatile static KakaoShare instance;

    private String hostUrl;
    private String secretKey;
    /**
     * Set by each shareAward call and read later in the timestamp callback to choose between
     * uploading and going straight to the content request. The singleton holds one value at a
     * time.
     */
    private Uri imageUri;

    private KakaoShare() {

    }

    public static KakaoShare getInstance() {
        if (instance == null) {
            synchronized (KakaoShare.class) {
                if (instance == null) {
                    instance = new KakaoShare();
                }
            }
        }

        return instance;
    }

    /**
     * Params must carry SOCIAL_APP_HOST and SECRETKEY. hostUrl is joined directly with paths like
     * "common/time", so it needs a trailing slash. The provider is created before the check, so it
     * exists even when this throws.
     */
    public void init(Bundle params) {
        hostUrl = params.getString("SOCIAL_APP_HOST");
        secretKey = params.getString("SECRETKEY");

        PlatformInfo.configureKakao();
        socialProvider = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);

        if (StringUtils.isEmpty(hostUrl) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    public void shareAward(final Activity activity, ShareAwardInfo info, Uri imageUri, final FinishCallback finishCallback) {
        // Without an image, the award info is not validated and the field is cleared, so the
        // callback skips the upload.
        if (imageUri == null) {
            this.imageUri = null;
            Bundle bundle = buildAwardBundle(info);
            requestServerTimestamp(activity, bundle, finishCallback);
            return;
        }

        validateAwardInfo(info);
        this.imageUri = imageUri;

        // 把获取的key等数据封装成bundle, 方便传递
        Bundle bundle = buildAwardBundle(info);
        requestServerTimestamp(activity, bundle, finishCallback);
    }

    private void requestServerTimestamp(final Activity activity, final Bundle bundle, final FinishCallback finishCallback) {
        String url = hostUrl + "common/time";
        requestServerTimestamp(activity, url, secretKey, bundle, new ResultCallback3<Long>() {

            @Override
            public void onError(int code, String msg) {
                finishCallback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int i, String s) {
                finishCallback.onFinished(i, s);
            }

            @Override
            public void onSuccess(int i, Long serverTimeMillis) {
                long localTimeMills = System.currentTimeMillis() / 1000;
                long diffTime = serverTimeMillis - localTimeMills;
                LogHelper.i(TAG3, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + diffTime);
                bundle.putLong("difference", diffTime);
                if (null == imageUri) {
                    requestKakaoContent(activity, null, bundle, finishCallback);
                } else {
                    uploadImage(activity, imageUri, bundle, finishCallback);
                }
            }
        });
    }


    /**
     * 图片需要经过压缩, 耗时操作
     */
    private void uploadImage(final Activity activity, final Uri imageUri, final Bundle bundle, final FinishCallback finishCallback) {
        LogHelper.i(TAG3, "uploadImage");
        TaskExecutor.getInstance().execute(new ImageUploadTask(this, activity, imageUri, finishCallback, bundle));
    }

    /**
     * Reached with a null image URL from the timestamp callback, or with the uploaded URL from
     * UploadListener.
     */
    void requestKakaoContent(final Activity activity, final String imgResourceUrl, final Bundle bundle, final FinishCallback finishCallback) {
        String url = hostUrl + "ingame/get_kakao_content";
        HashMap<String, String> params = RequestEntity.obtain(bundle);

        long diffTime = bundle.getLong("difference");

        // Server-adjusted seconds. Bundle.getLong gives 0 if the offset is missing.
        long timestamp = (System.currentTimeMillis() / 1000) + diffTime;
        params.put("timestamp", String.valueOf(timestamp));

        // add params sign
        params.put("sign", generateSign(params, secretKey));

        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, url, params, true, new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String errorMessage) {
                notifyFinished(10001, ResourceUtils.getString(activity, "r1_network_error"), finishCallback);
            }

            @Override
            public void callbackSuccess(JSONObject obj) {
                handleContent(activity, imgResourceUrl, bundle, obj, finishCallback);
            }
        });
    }

    private void handleContent(final Activity activity, final String imgResourceUrl, final Bundle bundle, JSONObject result, final FinishCallback finishCallback) {
        if (null == result) {
            notifyFinished(0, "server error!", finishCallback);
            return;
        }
        // optInt gives 0 for a missing result, which falls to the failure branch.
        int resultCode = result.optInt("result");
        if (1 == resultCode) {
            JSONObject dataObj = result.optJSONObject("data");
            if (null == dataObj) {
                notifyFinished(0, "server error!", finishCallback);
            } else {
                // optString returns an empty string for missing keys, not null.
                String title = dataObj.optString("TITLE");
                String link = dataObj.optString("LINK");
                String thumb = dataObj.optString("THUMB");
                String description = dataObj.optString("DESCRIPTION");
                String token = dataObj.optString("TOKEN");

                // Kept in the same bundle that requestReward later passes to RequestEntity.obtain.
                bundle.putString("token", token);

                ShareContent content = new ShareContent();
                content.title = title;
                // An uploaded image wins over THUMB. Null here means no upload, or an upload reply
                // without RESOURCE_URL.
                if (imgResourceUrl != null) {
                    content.imageUrl = imgResourceUrl;
                } else {
                    content.imageUrl = thumb;
                }
                content.contentUrl = link;
                content.description = description;

                sendContent(activity, content, bundle, finishCallback);
            }
        } else {
            String msg = result.optString("msg");
            notifyFinished(0, msg, finishCallback);
        }
    }

    private void sendContent(final Activity activity, ShareContent content, final Bundle bundle, final FinishCallback finishCallback) {
        // With no provider, nothing is sent and the callback is never called.
        if (socialProvider != null) {
            socialProvider.share(activity, content, new SocialCallback<Bundle>() {
                @Override
                public void onCancel() {
                    notifyFinished(-1, "user cancel!", finishCallback);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extraData) {
                    onFailure(errorCode, errorMsg);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    notifyFinished(0, errorMsg, finishCallback);
                }

                @Override
                public void onSuccess(Bundle shareResult) {
                    requestReward(activity, bundle, finishCallback);
                }
            });
        }
    }

    private void requestReward(final Activity activity, Bundle bundle, final FinishCallback finishCallback) {
        HashMap<String, String> params = RequestEntity.obtain(bundle);

        String url = hostUrl + "ingame/get_kakao_reward";
        long diffTime = bundle.getLong("difference");

        // The timestamp is recomputed at send time with the same stored offset.
        long timestamp = (System.currentTimeMillis() / 1000) + diffTime;
        params.put("timestamp", String.valueOf(timestamp));

        // add params sign
        params.put("sign", generateSign(params, secretKey));

        DoRequestUtil.getInstance().doPostRequestWithProgress(activity, url, params, true, new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String errorMessage) {
                notifyFinished(10001, ResourceUtils.getString(activity, "r1_network_error"), finishCallback);
            }

            @Override
            public void callbackSuccess(JSONObject obj) {
                handleRewardResult(obj, finishCallback);
            }
        });
    }

    /**
     * A result of 1 reports success with the server message; any other value, a missing one
     * included, reports 0.
     */
    private void handleRewardResult(JSONObject result, final FinishCallback finishCallback) {
        if (null == result) {
            notifyFinished(0, "server error!", finishCallback);
            return;
        }

        String msg = result.optString("msg");

        int resultCode = result.optInt("result");
        if (1 == resultCode) {
            notifyFinished(1, msg, finishCallback);
        } else {
            notifyFinished(0, msg, finishCallback);
        }
    }

    /**
     * Null-safe result hub, package-visible so ImageUploadTask and UploadListener report through
     * it.
     */
    void notifyFinished(int resultCode, String extraData, FinishCallback finishCallback) {
        if (finishCallback != null) {
            finishCallback.onFinished(resultCode, extraData);
        }
    }

}
