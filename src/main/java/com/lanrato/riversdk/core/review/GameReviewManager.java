/*
 * Manages the five-star review prompt. A server-provided config is stored as JSON in a dedicated
 * SharedPreferences file, parsed lazily into a cached ReviewContent, and matched against game
 * events to decide whether to show GameReviewDialog. The config arrives through setSDKReviewConfig
 * or the deprecated getSDKReviewConfig request, and a response whose result is not 1 deletes it.
 * Per-event flags in the same file and the in-memory showStatus keep a prompt from reappearing.
 * reportReviewDialogShow posts a shown prompt's event to the server.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.review.view.DialogParams;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import river.aspect.track.monitor.annotation.ActivityAnnotation;
import river.aspect.track.monitor.annotation.TrackEvent;

/**
 * 游戏五星评价
 */
public class GameReviewManager {

    public static final String TAG = GameReviewManager.class.getSimpleName();
    /**
     * The stored config and the per-event shown flags share one preference file; each event name
     * is used directly as a boolean key beside the PREF_REVIEW_CONFIG string key.
     */
    private static final String RIVERSDK_REVIEW_SP_STORAGE = "RIVERSDK_REVIEW_SP_STORAGE";//sp存储文件名

    /**
     * The host implements this to open a URL with its session; this class only stores it and hands
     * it back.
     */
    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity,String url);
    }

    /**
     * volatile so that the double-checked lazy creation in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile GameReviewManager instance;
    /**
     * Parsed config cached by getReviewConfig; within this class only removeLocalConfig clears it.
     */
    private ReviewContent reviewConfig;
    private ReviewDialogListener mListener;

    /**
     * Set when checkShowReviewDialog creates a dialog and reset in this class only by
     * removeLocalConfig, so after one prompt no other event can show another until the config is
     * removed.
     */
    private boolean showStatus = false;

    private GameReviewManager() {
    }

    /**
     * 获取SDK内部五星评价单例
     *
     * @return
     */
    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }




    /**
     * check 是否需要展示五星评价弹窗
     *
     * @param context
     * @param eventName
     * @param eventValue
     */
    public void checkShowReviewDialog(Activity context, String eventName, String eventValue) {
        if (context == null){
            return;
        }
        // The application context is used for storage, while the Activity itself goes to the
        // dialog. The config must be loaded before isNeedShow runs, because that check reads only
        // the cached field and returns false while it is null.
        Context mContext = context.getApplicationContext();

        //判断是否弹出过五星评价弹窗
        if (isRecord(mContext, eventName)) {
            return;
        }

        //判断配置文件是否存在
        ReviewContent config = getReviewConfig(mContext);

        //return 条件1：是否正在显示五星评价弹窗
        if (isShowing()) {
            return;
        }

        //return 条件2：事件名和事件值不匹配时，返回
        if (!isNeedShow(eventName, eventValue)) {
            return;
        }

        // A null config means nothing is stored or the JSON did not parse, and a config without
        // showInfo is never shown. DialogParams receives the configured event value, not the one
        // passed in.
        if (config != null && config.getShowInfo() != null) {
            new GameReviewDialog(context, new DialogParams(config, config.getShowInfo(), eventName, config.getEventValue())).show();
            // Marking the state right after show() stops any later event from stacking a second
            // dialog.
            setShowStatus(true);//五星评价弹窗已显示

        }

    }

    /**
     * 获取事件记录
     *
     * @param context
     * @param eventName
     * @return
     */
    public boolean getEventRecord(Context context, String eventName) {
        // The false default means an event that was never recorded counts as not yet shown.
        return SharedPrefUtils.getBoolean3(context, RIVERSDK_REVIEW_SP_STORAGE, eventName, false);
    }

    /**
     * 获取本地五星评价配置的JSON
     *
     * @param context
     * @return
     */
    public String getLocalConfig(Context context) {
        return SharedPrefUtils.getString3(context, RIVERSDK_REVIEW_SP_STORAGE,
                "PREF_REVIEW_CONFIG", "");
    }

    /**
     * 获取本地五星评价的配置
     *
     * @param context
     * @return
     */
    public ReviewContent getReviewConfig(Context context) {
        // Parsed once and cached. setLocalConfig writes only to storage, so a newer stored config
        // is picked up only after removeLocalConfig clears the cache. If parsing throws or yields
        // null, the field stays null and the next call tries again.
        if (reviewConfig == null) {
            String config = getLocalConfig(context);
            try {
                //转json
                reviewConfig = GsonUtils.getGson().fromJson(config, ReviewContent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reviewConfig;
    }


    /**
     * 判断待展示的五星评价事件名和事件值与配置的是否一致
     *
     * @param cur_eventName
     * @param cur_eventValue
     * @return
     */
    public Boolean isNeedShow(String cur_eventName, String cur_eventValue) {
        if (reviewConfig == null) {
            return false;
        }
        boolean status = false;//默认为不匹配
        String eventName;
        String eventValue;
        try {
            eventName = reviewConfig.getEventName();
            eventValue = reviewConfig.getEventValue();
            //判断是否是配置的事件名和事件值
            if (eventName.equalsIgnoreCase(cur_eventName)) {
                //事件值不为空说明是具体的比较值
                if (StringUtils.isNotEmpty(eventValue)) {
                    // Numeric threshold: a configured "10" with a current "12" gives 10 <= 12,
                    // which is true, while a current "8" gives false. A non-numeric value on
                    // either side throws NumberFormatException, which is caught and leaves false;
                    // a null configured event name ends the same way.
                    status = Integer.valueOf(eventValue) <= Integer.valueOf(cur_eventValue);
                } else {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * 查询对应的事件是否已记录，已记录则返回true
     *
     * @param context
     * @param eventName
     * @return
     */
    public boolean isRecord(Context context, String eventName) {
        if (getEventRecord(context, eventName)) {
            return true;
        }
        return false;
    }

    /**
     * 记录该事件已显示过弹窗
     *
     * @param context
     * @param eventName
     */
    public void logEventbyShow(Context context, String eventName) {

        // Sets the flag that isRecord checks, so from then on checkShowReviewDialog returns early
        // for this event.
        SharedPrefUtils.putBoolean(context, RIVERSDK_REVIEW_SP_STORAGE, eventName, true);
    }


    /**
     * 保存5星评论配置到本地
     *
     * @param context
     * @param configJson 五星评论配置的JSON字符串
     */
    public void setLocalConfig(Context context, String configJson) {
        SharedPrefUtils.putString(context, RIVERSDK_REVIEW_SP_STORAGE,
                "PREF_REVIEW_CONFIG", configJson);
    }

    /**
     * 移除本地五星评论的配置
     *
     * @param context
     */
    public void removeLocalConfig(Context context) {
        // Clearing the cache and showStatus along with storage lets the next checkShowReviewDialog
        // start fresh.
        reviewConfig = null;
        setShowStatus(false);
        SharedPrefUtils.removeKey(context, RIVERSDK_REVIEW_SP_STORAGE,
                "PREF_REVIEW_CONFIG");
    }


    /**
     * 校验配置结构
     *
     * @param inputJson
     * @return
     */
    public Boolean checkIsVaild(String inputJson) {

        // Malformed JSON, a missing or non-object showInfo and a missing key value all throw
        // JSONException, and each gives false.
        try {
            JSONObject mJsonObject = new JSONObject(inputJson);
            Iterator<String> it = mJsonObject.keys(); // 获得keys
            String key = "";
            // One counter runs across both loops, so the limits are cumulative positions in
            // iteration order. With 8 top-level keys, keys 1 to 6 are checked, keys 7 and 8 are
            // not, and the showInfo keys counted 9 to 14 are checked.
            int incrementNum = 0;

            //检查key-value是否为空
            while (it.hasNext()) {
                // 遍历完所有key，每遍历一次记一次次数
                incrementNum++;
                key = it.next();
                //只校验前6个字段是否为空
                if (TextUtils.isEmpty(mJsonObject.getString(key)) && incrementNum < 7) {
                    return false;
                }
            }
            //检查showInfo内部字段
            JSONObject showInfo = mJsonObject.getJSONObject("showInfo");
            Iterator<String> showInfo_item = showInfo.keys(); // 获得keys

            while (showInfo_item.hasNext()) {
                // 遍历完所有key，每遍历一次记一次次数
                incrementNum++;
                key = showInfo_item.next();
                //只校验累计次数小于15的字段是否为空
                if (TextUtils.isEmpty(showInfo.getString(key)) && incrementNum < 15) {
                    return false;
                }
            }

        } catch (JSONException e) {
            return false;
        }


        return true;
    }

    /**
     * 判断是否已显示了五星评价弹窗
     *
     * @return
     */
    public boolean isShowing() {
        return showStatus;
    }

    /**
     * 设置五星评价弹窗显示状态
     *
     * @param showStatus
     */
    private void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        mListener = listener;
    }

    public ReviewDialogListener getReviewDialogListener() {
        return mListener;
    }

    /**
     * 请求游戏五星评价的接口数据
     *
     * @param context
     */
    @Deprecated
    public void getSDKReviewConfig(Activity context) {
        // Uses the same four parameters as getSDKReviewConfigParams, and its success handling
        // matches setSDKReviewConfig.
        Context mContext = context.getApplicationContext();
        // 请求游戏五星评价的配置信息
        LogHelper.i(TAG, "requestReviewConfig");
        String curSession = UserInformation.getInstance().getSessionToken();
        String curOpenid = UserInformation.getInstance().getOpenId();
        String productId = SDKInformation.getInstance().getConfigMap()
                .getStringData("PRODUCTID");

        // 1.配置请求的参数
        Bundle bundle = new Bundle();
        bundle.putString("userId", curOpenid);
        bundle.putString("gameId", productId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", curSession);
        RequestEntity entity = RequestEntity.obtain(bundle);

        String url = ApiPaths.PATH_PREFIX + "appScore/basic";

        // 3.构建请求回调
        ResultCallback2<JSONObject> callback = new ResultCallback2<JSONObject>() {
            @Override
            @TrackEvent(eventName = "custom_net_error", key = "app_score_config")
            public void callbackError(String msg) {
                // The failure is reported to the monitor under the same event name and key as the
                // annotation.
                RiverDataMonitor.getInstance().trackNetErrorEvent(
                        "custom_net_error", "app_score_config", "", msg);

                LogHelper.e(TAG, "requestSDKConfig error :" + msg);
            }

            @Override
            public void callbackSuccess(JSONObject json) {
                // 保存配置信息
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + StringUtils.valueOf(json));
                if (json != null) {
                    int result = json.optInt("result");
                    String resultData = json.optString("data");

                    if (result == 1) {
                        // 2.保存配置信息
                        setLocalConfig(mContext, resultData);
                    } else {
                        //不符合规则，全部删除
                        removeLocalConfig(mContext);
                        LogHelper.i(TAG, "get Review Config Success,But inVaild! remove config!");
                    }
                }
            }
        };
        // 3.发起请求
        DoRequestUtil.getInstance().doPostRequestWithProgress(mContext, url, entity, false, callback);
    }


    /**
     * 获取五星评价请求的公共参数
     */
    public Bundle getSDKReviewConfigParams() {

        // Returns the same four parameters that the request methods here build, without sending
        // anything.
        String curSession = UserInformation.getInstance().getSessionToken();
        String curOpenid = UserInformation.getInstance().getOpenId();
        String productId = SDKInformation.getInstance().getConfigMap()
                .getStringData("PRODUCTID");

        // 1.配置请求的参数
        Bundle bundle = new Bundle();
        bundle.putString("userId", curOpenid);
        bundle.putString("gameId", productId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", curSession);

        return bundle;
    }

    /**
     * 校验由服务器接口返回的数据并缓存在本地
     *
     * @param context
     * @param scoreData 服务器返回响应数据
     */
    @ActivityAnnotation
    public void setSDKReviewConfig(Context context, JSONObject scoreData) {
        LogHelper.d(TAG, "setSDKReviewConfig context=" + context + " scoreData=" + scoreData);

        // A null response leaves the stored config untouched, unlike a response whose result is
        // not 1.
        if (scoreData == null) {
            return;
        }
        // optInt yields 0 when result is absent, so such a response deletes the config. data is
        // stored as its string form and is not validated here, and a missing data field stores an
        // empty string.
        int result = scoreData.optInt("result");
        String resultData = scoreData.optString("data");

        //result为1时保存配置，否则删除之前的配置项
        if (result == 1) {
            //保存配置信息
            setLocalConfig(context, resultData);
        } else {
            //不符合规则，全部删除
            removeLocalConfig(context);
            LogHelper.i(TAG, "get Review Config Success,But inVaild! remove config!");
        }

    }

    /**
     * 上报五星评价到服务端
     *
     * @param context
     */
    public void reportReviewDialogShow(Activity context, String eventName, String eventValue) {
        // Sends the event behind a shown prompt to appScore/collectData. The reply is only logged,
        // and a result other than 1 changes no local state.
        Context mContext = context.getApplicationContext();
        // 上报五星评价提示框的展示
        LogHelper.i(TAG, "reportReviewDialogShow");
        String curSession = UserInformation.getInstance().getSessionToken();
        String curOpenid = UserInformation.getInstance().getOpenId();
        String productId = SDKInformation.getInstance().getConfigMap()
                .getStringData("PRODUCTID");

        // 1.配置请求的参数
        Bundle bundle = new Bundle();
        bundle.putString("userId", curOpenid);
        bundle.putString("gameId", productId);
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", curSession);
        bundle.putString("eventName", eventName);
        bundle.putString("eventValue", eventValue);

        RequestEntity entity = RequestEntity.obtain(bundle);

        String url = ApiPaths.PATH_PREFIX + "appScore/collectData";

        // 3.构建请求回调
        ResultCallback2<JSONObject> callback = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestSDKConfig error :" + msg);
            }

            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + (json == null ? "null" : json.toString()));
                if (json != null) {
                    int result = json.optInt("result");
                    if (result != 1) {
                        LogHelper.i(TAG, "get Review Config Success,But inVaild!");
                    }
                }
            }
        };
        // 3.发起请求
        DoRequestUtil.getInstance().doPostRequestWithProgress(mContext, url, entity, false, callback);
    }


}
