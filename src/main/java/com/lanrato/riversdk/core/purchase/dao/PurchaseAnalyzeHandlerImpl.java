/*
 * Reports purchase outcomes through the route core /analyze/purchase. Each report overload maps
 * the platform to an event key, googlePlay or oneStore. Purchase details or a store purchase
 * record are put into a Bundle with the session token, open id and configured game id and code,
 * then turned into a string map by RequestEntity.obtain. reportMap is the common end point: it
 * adds a msg entry, writes the whole map to Firebase through DBHelper under a key built from flag,
 * open id and time, and saves a smaller JSON summary through LogDao under the event key.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果上报，数据写入 Firebase。
 */
@Deprecated
@RiverRoute(group = "core", path = "/analyze/purchase")
public class PurchaseAnalyzeHandlerImpl implements PurchaseAnalyzeHandler {

    private static final String TAG = "PurchaseAnalyzeHandlerImpl";

    public static final String ONE_STORE_CODE = "oneStore";
    public static final String GOOGLE_PLAY_CODE = "googlePlay";

    /**
     * Created once in the constructor and only read afterwards; it holds the first-purchase flag.
     */
    private PurchaseStore purchaseDao = null;

    public PurchaseAnalyzeHandlerImpl() {
        purchaseDao = new PurchaseStore();
    }

    @Override
    public void init(Context ctx) {
    }

    /**
     * Turns the stored first-purchase flag off, writing only while it still reads true; a missing
     * flag reads as true, so the first call on a fresh install writes false.
     */
    public void clearFirstPurchaseFlag(Context ctx) {
        boolean isFirstPurchase = false;
        if (purchaseDao != null) {
            isFirstPurchase = purchaseDao.isFirstPurchase(ctx);
        }

        if (isFirstPurchase && purchaseDao != null) {
            purchaseDao.setFirstPurchase(ctx, false);
        }
    }

    @Override
    public void report(Context ctx, int flag, int what, String msg, Platform platform, PurchaseInfo purchaseInfo) {
        // Only GOOGLEPLAY and ONESTORE produce a report; any other platform, null included,
        // returns without doing anything.
        if (platform == Platform.GOOGLEPLAY) {
            reportPurchase(ctx, flag, msg, GOOGLE_PLAY_CODE, purchaseInfo);
        } else if (platform == Platform.ONESTORE) {
            reportPurchase(ctx, flag, msg, ONE_STORE_CODE, purchaseInfo);
        }
    }

    @Override
    public void report(Context ctx, int flag, int what, String msg, Platform platform, StorePurchaseData purchaseData) {
        if (platform == Platform.GOOGLEPLAY) {
            reportStorePurchase(ctx, flag, msg, GOOGLE_PLAY_CODE, purchaseData);
        } else if (platform == Platform.ONESTORE) {
            reportStorePurchase(ctx, flag, msg, ONE_STORE_CODE, purchaseData);
        }
    }

    @Override
    public void report(Context ctx, int flag, int what, String msg, Platform platform, Map<String, String> reportMap) {
        if (platform == Platform.GOOGLEPLAY) {
            reportMap(ctx, flag, msg, GOOGLE_PLAY_CODE, reportMap);
        } else if (platform == Platform.ONESTORE) {
            reportMap(ctx, flag, msg, ONE_STORE_CODE, reportMap);
        }
    }

    /**
     * Order fields are copied only when purchaseInfo is present, while account and game fields are
     * added in both branches, so a null purchaseInfo still yields a report.
     */
    private void reportPurchase(Context ctx, int flag, String msg, String failEventKey, PurchaseInfo purchaseInfo) {
        String userId = UserInformation.getInstance().getSessionToken();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        Bundle dataSet = new Bundle();
        if (purchaseInfo != null) {
            dataSet.putString("productId", purchaseInfo.getProductId());
            dataSet.putString("serverId", purchaseInfo.getServerId());
            dataSet.putString("roleId", purchaseInfo.getRoleId());
            dataSet.putString("roleName", purchaseInfo.getRoleName());
            dataSet.putString("roleLevel", purchaseInfo.getRoleLevel());
            dataSet.putString("cpOrderId", purchaseInfo.getCpOrderId());
            dataSet.putString("remark", purchaseInfo.getRemark());
            dataSet.putString("serverId", purchaseInfo.getServerId());

            dataSet.putString("loginAccount", userId);
            dataSet.putString("gameId", gameId);
            dataSet.putString("gameCode", gameCode);
        } else {
            dataSet.putString("loginAccount", userId);
            dataSet.putString("gameId", gameId);
            dataSet.putString("gameCode", gameCode);
        }

        // If obtain returns null, reportMap logs a warning and stops.
        Map<String, String> requestData = RequestEntity.obtain(dataSet);
        reportMap(ctx, flag, msg, failEventKey, requestData);
    }

    /**
     * Like reportPurchase but for a store record: the raw purchase data, its signature and the
     * developer payload, stored as orderId, plus the open id as userId.
     */
    private void reportStorePurchase(Context ctx, int flag, String msg, String successEventKey, StorePurchaseData dataInfo) {
        String openId = UserInformation.getInstance().getOpenId();
        String userId = UserInformation.getInstance().getSessionToken();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        Bundle dataSet = new Bundle();
        if (dataInfo != null) {
            dataSet.putString("productId", dataInfo.getProductId());
            dataSet.putString("purchaseData", dataInfo.getOriginPurchaseData());
            dataSet.putString("dataSignature", dataInfo.getSignature());
            dataSet.putString("orderId", dataInfo.getDeveloperPayload());
            dataSet.putString("loginAccount", userId);
            dataSet.putString("userId", openId);
            dataSet.putString("gameId", gameId);
            dataSet.putString("gameCode", gameCode);
        } else {
            dataSet.putString("loginAccount", userId);
            dataSet.putString("userId", openId);
            dataSet.putString("gameId", gameId);
            dataSet.putString("gameCode", gameCode);
        }
        Map<String, String> requestMap = RequestEntity.obtain(dataSet);
        reportMap(ctx, flag, msg, successEventKey, requestMap);
    }

    private void reportMap(Context ctx, int flag, String msg, String key, Map<String, String> reportMap) {
        LogHelper.i(TAG, "report eventKey=" + key + " flag=" + flag + " msg=" + msg);
        // A null map ends the report here, so nothing reaches Firebase or LogDao.
        if (reportMap == null) {
            LogHelper.w(TAG, "report eventKey=" + key + " flag=" + flag + " reportMap is null！");
            return;
        }
        String userId = UserInformation.getInstance().getOpenId();
        String timeString = CommonUtils.getTimeMillisString();
        // For example flag 3, open id u1 and time string 123456 give the Firebase key 3-u1-123456;
        // two calls get distinct keys only if the time string differs.
        String dbKey = flag + "-" + userId + "-" + timeString;
        // The reason has the same form for every flag: flag 3 with msg timeout gives "3 fail
        // msg=timeout".
        String reason = flag + " fail msg=" + msg;

        // The map is changed in place, so a map passed in by the caller also gains the msg entry.
        reportMap.put("msg", reason);
        // 上传数据到 Firebase
        DBHelper.getInstance().saveMap(ctx, dbKey, reportMap);

        // A reduced summary for LogDao; keys missing from the map give null, and JSONObject.put
        // with a null value leaves that key out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", reason);
            jsonObject.put("errorCode", flag);
            jsonObject.put("userId", userId);
            jsonObject.put("gameId", reportMap.get("gameId"));
            jsonObject.put("gameCode", reportMap.get("gameCode"));
            jsonObject.put("packageName", reportMap.get("packageName"));
            jsonObject.put("loginAccount", reportMap.get("loginAccount"));
            if (reportMap.containsKey("purchaseData")) {
                jsonObject.put("purchaseData", reportMap.get("purchaseData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event key, googlePlay or oneStore, names the log entry.
        LogDao.saveLog(ctx, key, jsonObject.toString());
    }

    @Override
    public String getName() {
        return "PurchaseAnalyzeHandler";
    }
}
