/*
 * Static helpers for purchase data. They pick the store platform from the user info bundle, fill
 * missing account fields from the current user, and copy fields between PurchaseInfo and the
 * OrderInfo record. They also look up the pre-register product id and build or recognise
 * transaction ids. buildTransactionId adds the ASYNC_ prefix to the ids it creates, and isAsyncId
 * tests for that same prefix.
 */
package com.lanrato.riversdk.core.purchase.business;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

public class PurchaseUtils {

    private static final String logTag = "PurchaseUtils";

    /**
     * Marks ids created by buildTransactionId; isAsyncId checks for it.
     */
    private static final String asyncPrefix = "ASYNC_";

    /**
     * 获取当前使用的支付SDK类型
     */
    public static PlatformInfo.Platform getPurchasePlatform() {
        // Matching is exact and case-sensitive: only "oneStore" and "huawei" select their
        // platforms. A null or empty value, or any other value such as "OneStore", falls back to
        // GOOGLEPLAY.
        String store = SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.Store");
        LogHelper.i(logTag, "getPurchasePlatform store=" + store);
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        if ("oneStore".equals(store)) {
            // OneStore
            platform = PlatformInfo.Platform.ONESTORE;
        } else if ("huawei".equals(store)) {
            // 华为phone
            platform = PlatformInfo.Platform.HUAWEI;
        }
        return platform;
    }

    /**
     * Only fills blanks: an account or user id already set by the caller is kept, and a null info
     * is ignored.
     */
    public static void fillAccountInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getSessionToken());
        }

        if (TextUtils.isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(UserInformation.getInstance().getOpenId());
        }
    }

    /**
     * Builds the order record for a transaction. The id is used as both the order id and the trans
     * id, the gp id comes from the cached OAID, and the purchase mode is always "1". With a null
     * pInfo, only these fields and the product details are set.
     */
    public static OrderInfo toRecord(String transactionId, PurchaseInfo pInfo, PurchaseProductDetails product) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setGpId(SDKInformation.getInstance().getCachedOaid());
        orderInfo.setOrderId(transactionId);
        orderInfo.setProductDetails(product);
        orderInfo.setTransId(transactionId);

        orderInfo.setPurchaseMode("1");
        if (pInfo != null) {
            orderInfo.setProductId(pInfo.getProductId());
            orderInfo.setCpOrderId(pInfo.getCpOrderId());
            orderInfo.setRemark(pInfo.getRemark());
            orderInfo.setRoleId(pInfo.getRoleId());
            orderInfo.setRoleLevel(pInfo.getRoleLevel());
            orderInfo.setRoleName(pInfo.getRoleName());
            orderInfo.setServerId(pInfo.getServerId());
            orderInfo.setPurchaseType(pInfo.getPurchaseType());
            orderInfo.setProductDesc(pInfo.getProductDesc());
            orderInfo.setTagCurrency(pInfo.getTagCurrency());
            orderInfo.setTagMoney(pInfo.getTagMoney());
            orderInfo.setCpProductId(pInfo.getCpProductId());
            orderInfo.setLoginAccount(pInfo.getLoginAccount());
            orderInfo.setUserId(pInfo.getUserId());
            orderInfo.setReward(pInfo.isReward());
            orderInfo.setPlatform(pInfo.getPlatform());
        }
        return orderInfo;
    }

    /**
     * Copies the role, account, product, money and platform fields back from the record.
     * Transaction ids, product details, the gp id and the purchase mode are not copied, so transId
     * is not set here. A null record gives null.
     */
    public static PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return null;
        }

        PurchaseInfo info = new PurchaseInfo();
        info.setUserId(orderInfo.getUserId());
        info.setLoginAccount(orderInfo.getLoginAccount());
        info.setRoleId(orderInfo.getRoleId());
        info.setRoleName(orderInfo.getRoleName());
        info.setRoleLevel(orderInfo.getRoleLevel());
        info.setServerId(orderInfo.getServerId());
        info.setRemark(orderInfo.getRemark());
        info.setCpOrderId(orderInfo.getCpOrderId());
        info.setProductId(orderInfo.getProductId());
        info.setPurchaseType(orderInfo.getPurchaseType());
        info.setProductDesc(orderInfo.getProductDesc());
        info.setTagCurrency(orderInfo.getTagCurrency());
        info.setTagMoney(orderInfo.getTagMoney());
        info.setCpProductId(orderInfo.getCpProductId());
        info.setReward(orderInfo.getReward());
        info.setPlatform(orderInfo.getPlatform());
        return info;
    }

    /**
     * The bundle value wins. The resource gp_pre_register_product_id is read only when the bundle
     * value is empty and a context is given, so a null context returns the bundle value unchanged.
     */
    public static String getPreRegisterProductId(Context context) {
        String productId = SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.PreRegisterId");
        if(TextUtils.isEmpty(productId) && context != null) {
            productId = ResourceUtils.getString(context,"gp_pre_register_product_id");
        }
        return productId;
    }

    /**
     * An existing transId is returned unchanged. Otherwise the configured PRODUCTID prefix, the
     * user, role, server, CP order and product ids, and the current time in milliseconds are
     * joined, hashed with MD5 and prefixed with ASYNC_. Because of the time, two calls for the
     * same order give different ids. A null product gives an empty string.
     */
    public static String buildTransactionId(PurchaseInfo product) {
        if(product == null) {
            return "";
        }
        if(!TextUtils.isEmpty(product.getTransId())) {
            return product.getTransId();
        }
        String productIdPrefix = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String currentTime = CommonUtils.getTimeMillisString();
        // The fields are joined with no separator, and a null field adds the text "null".
        String sign = productIdPrefix + product.getUserId() + product.getRoleId() + product.getServerId() + product.getCpOrderId() + product.getProductId() + currentTime;
        sign = Md5Util.md5(sign);
        sign = asyncPrefix + sign;
        return sign;
    }

    /**
     * True only for non-empty ids that start with ASYNC_. An existing transId returned by
     * buildTransactionId can lack the prefix.
     */
    public static boolean isAsyncId(String transactionId) {
        if(StringUtils.isEmpty(transactionId)) {
            return false;
        }
        return transactionId.startsWith(asyncPrefix);
    }

}
