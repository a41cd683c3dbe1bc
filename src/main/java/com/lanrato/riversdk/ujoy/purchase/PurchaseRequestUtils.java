/*
 * Carries out a Google Play purchase against the shop server as a BasePurchaseBusiness subclass.
 * requestOrder sends the role, server and product to the shop server and returns its data object.
 * launchPurchase combines getSubmitParams with getSubmitUrl to create a server order and returns
 * the orderId. consumePurchase combines buildDeliverRequest with getDeliverUrl to report the store
 * receipt. Each request is signed with an MD5 that starts with SECRETKEY and ends with the
 * timestamp. In every listener, result 1 means success, any other result fails with code 0 and
 * msg, and transport errors map to 10001. requestOrder and getSubmitParams call preparePurchase
 * first, so the order details are saved before any network call.
 */
package com.lanrato.riversdk.ujoy.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.NetTool;
import com.lanrato.riversdk.core.purchase.business.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.dao.PurchaseStore;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@sdk.common.internal.keep.annotation.ActivityAnnotation
public class PurchaseRequestUtils extends BasePurchaseBusiness {
    private static final String TAG = "VGMPurchaseReqUtils";

    /**
     * The store is handed to the base class, which preparePurchase calls inherited from it.
     */
    public PurchaseRequestUtils(PurchaseStore purchaseStore) {
        super(purchaseStore);
    }

    @Override
    public Map getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle ext) {
        LogHelper.d("UjoyPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo +
                " purchase=" + purchase + " ext=" + ext);

        return buildDeliverRequest(purchaseInfo, purchase, ext);
    }

    public RequestEntity buildDeliverRequest(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle ext) {
        LogHelper.d("UjoyPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo +
                " purchase=" + purchase + " ext=" + ext );
        String timeStamp = CommonUtils.getTimeMillisString();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        // The sign is md5(secretKey + original purchase data + store signature + developer payload
        // + timeStamp), and each of these parts except the key is also sent in the bundle.
        String sign = Md5Util.md5(secretKey + purchase.getOriginPurchaseData()
                + purchase.getSignature() + purchase.getDeveloperPayload() + timeStamp);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("productId", purchase.getProductId());
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("purchaseData", purchase.getOriginPurchaseData());
        bundle.putString("dataSignature", purchase.getSignature());
        // The developer payload from the store purchase is sent as orderId, so the server order id
        // must have been placed in that payload when the purchase was made.
        bundle.putString("orderId", purchase.getDeveloperPayload());
        bundle.putString("gameCode", gameCode);

        // Bundle.putAll replaces existing keys, so an ext entry with the same name, even "sign",
        // overrides the value built above. ext values are never part of the signature.
        if (ext != null && ext.size() > 0) {
            bundle.putAll(ext);
        }
        RequestEntity entity = RequestEntity.obtain(bundle);
        return entity;
    }

    @Override
    public void requestOrder(final Activity activity, final PurchaseInfo purchaseInfo, final ResultCallback3<JSONObject> callback) {
        LogHelper.d("UjoyPurchaseRequestUtils", "getThirdPaymentStatus activity=" + activity + " purchaseInfo=" + purchaseInfo
                + " callback=" + callback);

        // 保存本次下单信息
        preparePurchase(purchaseInfo);
        String timeStamp = CommonUtils.getTimeMillisString();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String deviceId = SDKInformation.getInstance().getDevicePlatform();

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("loginAccount", purchaseInfo.getLoginAccount());
        bundle.putString("userId", purchaseInfo.getUserId());
        // The app version from getAppVersion and the device value from getDevicePlatform enter
        // only the signature and are not sent as fields.
        String buitType = SDKInformation.getInstance().getAppVersion();
        // The sign order is secretKey, gameId, serverId, roleLevel, device, app version, productId
        // and timeStamp. The server must rebuild the hash in this same order from the fields it
        // receives.
        String sign = Md5Util.md5(secretKey + gameId + purchaseInfo.getServerId() +
                purchaseInfo.getRoleLevel() + deviceId + buitType + purchaseInfo.getProductId() + timeStamp);
        bundle.putString("sign", sign);

        RequestEntity entity = RequestEntity.obtain(bundle);

        ResultCallback2<JSONObject> listener = new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e("VGMPurchaseReqUtils", "doGetThirdPaymentStatus error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w("VGMPurchaseReqUtils", "doGetThirdPaymentStatus callbackSuccess result:" +
                        StringUtils.toJsonString(result));
                if (result != null) {
                    int res = result.optInt("result");
                    String message = result.optString("msg");
                    JSONObject obj = result.optJSONObject("data");
                    // On success the caller gets the data object, which is null when the reply has
                    // none.
                    if (res == 1) {
                        callback.onSuccess(1, obj);
                    } else {
                        callback.onFailure(0, message);
                    }
                }
            }
        };

        NetTool.getInstance().request(activity, "https://shop.acme-publisher.example/ismobileopen2", entity, false, listener);
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails detailsInfo, Bundle ext) {
        LogHelper.d("UjoyPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo
                + " productDetails=" + detailsInfo + " ext=" + ext);

        // 保存本次下单信息
        preparePurchase(purchaseInfo);
        String localCurrency = detailsInfo.getCurrencyCode();
        // Price micros and currency code from the store's product details are sent as localMoney
        // and localCurrency and are covered by the signature.
        String localMoney = detailsInfo.getPriceMicros();
        String timeStamp = CommonUtils.getTimeMillisString();
        String userId = purchaseInfo.getUserId();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        String loginAccount = purchaseInfo.getLoginAccount();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        // The sign order is secretKey, gameId, serverId, loginAccount, productId, cpOrderId,
        // localMoney, localCurrency and timeStamp. roleId, roleName, roleLevel, remark, userId and
        // any ext values are sent unsigned.
        String sign = Md5Util.md5(secretKey + gameId + purchaseInfo.getServerId() +  loginAccount +
                purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + localMoney + localCurrency
                + timeStamp);
        Bundle bundle = new Bundle();
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        bundle.putString("localMoney", localMoney);
        bundle.putString("localCurrency", localCurrency);
        bundle.putString("sign", sign);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        // As in buildDeliverRequest, ext is merged last and overrides any key of the same name.
        if (ext != null && ext.size() > 0) {
            bundle.putAll(ext);
        }
        Map<String, String> params = RequestEntity.obtain(bundle);
        return params;
    }

    @Override
    public void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                              Bundle ext, final ResultCallback3<String> callback) {
        LogHelper.d("UjoyPurchaseRequestUtils", "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo
                + " productDetails=" + productDetails + " ext=" + ext + " callback=" + callback);

        // getSubmitParams runs preparePurchase, so launching always saves the order details before
        // the submit request goes out.
        Map<String, String> param = getSubmitParams(purchaseInfo, productDetails, ext);
        String url = getSubmitUrl(PlatformInfo.Platform.GOOGLEPLAY);
        NetTool.getInstance().request(activity, url, param, false, new ResultCallback2<JSONObject>() {

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                if (result != null) {
                    int res = result.optInt("result");
                    String message = result.optString("msg");
                    if (res == 1) {
                        JSONObject obj = result.optJSONObject("data");
                        // The server-side orderId is passed to the caller as the success value.
                        String orderId = obj.optString("orderId");
                        callback.onSuccess(1, orderId);
                    } else {
                        callback.onFailure(0, message);
                    }
                }
            }
        });
    }

    @Override
    public void consumePurchase(Activity activity, PurchaseInfo purchaseInfo,
                                    final StorePurchaseData purchaseData, Bundle ext, final ResultCallback3<StorePurchaseData> callback){
        LogHelper.d("UjoyPurchaseRequestUtils", "requestServerDeliver activity=" + activity +
                " purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext
                + " callback=" + callback);
        // retry "0" is added after the entity is built, so it is not covered by the sign.
        HashMap paramsMap = buildDeliverRequest(purchaseInfo, purchaseData, ext);
        paramsMap.put("retry", "0");
        // The address depends on the purchase's platform in form only, because getDeliverUrl
        // returns one fixed address.
        String url = getDeliverUrl(purchaseInfo.getPlatform());
        NetTool.getInstance().request(activity, url, paramsMap, false, new ResultCallback2<JSONObject>() {
            @Override
            public void callbackError(String error) {
                if (callback != null) {
                    callback.onError(10001, error);
                }
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                if (result != null) {
                    int res = result.optInt("result");
                    String message = result.optString("msg");
                    if (res == 1) {
                        callback.onSuccess(1, purchaseData);
                    } else {
                        callback.onFailure(0, message);
                    }
                }
            }
        });
    }

    @Override
    public String getDeliverUrl(PlatformInfo.Platform platform){
        LogHelper.d("UjoyPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return "https://shop.acme-publisher.example/google_play/callback";
    }

    @Override
    public String getSubmitUrl(PlatformInfo.Platform platform) {
        LogHelper.d("UjoyPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return "https://shop.acme-publisher.example/google_play/submit";
    }
}
