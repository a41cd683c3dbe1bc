/*
 * Persists purchase-related settings in one SharedPreferences file named
 * RIVERSDK_PURCHASE_SP_STORAGE, with every read and write going through SharedPrefUtils. The
 * KeyValueStore methods are the generic accessors, and the named getters and setters wrap them
 * with fixed keys. Defaults are an empty string for text and false for flags, except the
 * first-purchase flag, which defaults to true. A pending store purchase is kept as Gson JSON under
 * PRE_STORE_PURCHASE_DATA and read back as an object, or null.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.KeyValueStore;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 支付模块中的 SharedPreferences DAO，用来实现数据持久化。
 * */
public class PurchaseStore implements KeyValueStore {
    public static final String TAG = "PurchaseDao";
    /**
     * Static and not final, so all instances share one file name and any change to it applies to
     * all of them.
     */
    protected static String storageName = "RIVERSDK_PURCHASE_SP_STORAGE";

    @Override
    public void setString(Context ctx, String key, String value) {
        SharedPrefUtils.putString(ctx, storageName, key, value);
    }

    @Override
    public void setBool(Context ctx, String key, boolean value) {
        SharedPrefUtils.putBoolean(ctx, storageName, key, value);
    }

    @Override
    public void setInt(Context ctx, String key, int value) {
        SharedPrefUtils.putInt(ctx, storageName, key, value);
    }

    @Override
    public void setLong(Context ctx, String key, long value) {
        SharedPrefUtils.putLong(ctx, storageName, key, value);
    }

    @Override
    public void setBundle(Context ctx, Bundle params) {
        SharedPrefUtils.putBundle(ctx, storageName, params);
    }

    @Override
    public String getString(Context ctx, String key, String defValue) {
        return SharedPrefUtils.getString3(ctx, storageName, key, defValue);
    }

    @Override
    public boolean getBool(Context ctx, String key, boolean defValue) {
        return SharedPrefUtils.getBoolean3(ctx, storageName, key, defValue);
    }

    @Override
    public int getInt(Context ctx, String key, int defValue) {
        return SharedPrefUtils.getInt3(ctx, storageName, key, defValue);
    }

    @Override
    public long getLong(Context ctx, String key, long defValue) {
        return SharedPrefUtils.getLong2(ctx, storageName, key, defValue);
    }

    public void saveString(Context ctx, String key, String value) {
        setString(ctx, key, value);
    }

    /**
     * Returns an empty string when the key was never written.
     */
    public String getStoredString(Context ctx, String key) {
        return getString(ctx, key, "");
    }

    /**
     * Clears by writing an empty string instead of removing the key; getPrePurchaseData treats an
     * empty string as no data. A null context does nothing.
     */
    public void clearPreStorePurchaseData(Context ctx) {
        if(ctx != null) {
            SharedPrefUtils.putString(ctx, storageName, "PRE_STORE_PURCHASE_DATA", "");
        }
    }

    /**
     * A null context or null data leaves the stored record untouched.
     */
    public void savePrePurchaseData(Context ctx, StorePurchaseData data) {
        if (ctx != null && data != null) {
            Gson gson = GsonUtils.getGson();
            String dbData = gson.toJson(data);
            SharedPrefUtils.putString(ctx, storageName, "PRE_STORE_PURCHASE_DATA", dbData);
        }
    }

    public StorePurchaseData getPrePurchaseData(Context ctx) {
        StorePurchaseData purchaseData = null;

        String dbData = getString(ctx, "PRE_STORE_PURCHASE_DATA", "");
        // Missing or empty data returns null without parsing, and malformed JSON is logged and
        // also returns null, so callers need only a null check.
        if (StringUtils.isNotEmpty(dbData) ) {
            Gson gson = GsonUtils.getGson();
            try
            {
                purchaseData= gson.fromJson(dbData, StorePurchaseData.class);
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
                LogHelper.e(TAG, "getPrePurchaseData parse json error!");
            }

        }

        return purchaseData;
    }

    /**
     * Only ever writes true, to the same key that isGetPreRegisterReward reads.
     */
    public void markPreRegisterRewardReceived(Context context)
    {
        setBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", true);
    }

    public void setFirstPurchase(Context ctx, boolean isFirstPurchase) {
        setBool(ctx, "PREF_FIRST_PURCHASE", isFirstPurchase);
    }

    public void setRoleId(Context ctx, String roleId) {
        setString(ctx, "PREF_ROLE_ID", roleId);
    }

    public String getRoleId(Context ctx) {
        String roleId = getString(ctx, "PREF_ROLE_ID", "");
        return roleId;
    }

    public void setCpOrderId(Context ctx, String cpOrderId) {
        setString(ctx, "PREF_CP_ORDERID", cpOrderId);
    }

    public String getCpOrderId(Context ctx) {
        String cpOrderId = getString(ctx, "PREF_CP_ORDERID", "");
        return cpOrderId;
    }

    public void setRemark(Context ctx, String remark) {
        setString(ctx, "PREF_REMARK", remark);
    }

    public String getRemark(Context ctx) {
        String remark = getString(ctx, "PREF_REMARK", "");
        return remark;
    }

    public void setServerCode(Context ctx, String serverCode) {
        setString(ctx, "PREF_SERVER_CODE", serverCode);
    }

    public String getServerCode(Context ctx) {
        String serverCode = getString(ctx, "PREF_SERVER_CODE", "");
        return serverCode;
    }

    public void setUpgradeBill(Context ctx, boolean isUpgradeBill) {
        setBool(ctx, "PREF_UPGRADE_BILL", isUpgradeBill);
    }

    public boolean isUpgradeBill(Context ctx) {
        boolean isUpgradeBill = getBool(ctx, "PREF_UPGRADE_BILL", false);
        return isUpgradeBill;
    }

    public void setRoleName(Context ctx, String roleName) {
        setString(ctx, "PREF_ROLE_NAME", roleName);
    }

    public String getRoleName(Context ctx) {
        String roleName = getString(ctx, "PREF_ROLE_NAME", "");
        return roleName;
    }

    public void setProductId(Context ctx, String productId) {
        setString(ctx, "PREF_PRODUCTID", productId);
    }

    public String getProductId(Context ctx) {
        String productId = getString(ctx, "PREF_PRODUCTID", "");
        return productId;
    }

    public void setRoleLevel(Context ctx, String roleLevel) {
        setString(ctx, "PREF_ROLE_LEVEL", roleLevel);
    }

    public String getRoleLevel(Context ctx) {
        String roleLevel = getString(ctx, "PREF_ROLE_LEVEL", "");
        return roleLevel;
    }

    public void setFromPreRegister(Context ctx, boolean isFromPreRegister) {
        setBool(ctx, "PREF_IS_FROM_PRE_REGISTER", isFromPreRegister);
    }

    public boolean isFromPreRegister(Context ctx) {
        return getBool(ctx, "PREF_IS_FROM_PRE_REGISTER", false);
    }

    /**
     * Unlike isFromPreRegister, which gives false for a missing key, this tells whether the flag
     * was ever written, so an explicit false and a missing key can be told apart.
     */
    public boolean hasPreRegisterFlag(Context ctx)
    {
        boolean isFromMyPreRegister = SharedPrefUtils.contains2(ctx, storageName, "PREF_IS_FROM_PRE_REGISTER");
        return isFromMyPreRegister;
    }

    public boolean isGetPreRegisterReward(Context ctx) {
        return getBool(ctx, "PREF_IS_GET_PRE_REGISTER_REWEARD", false);
    }

    /**
     * Defaults to true: until setFirstPurchase(ctx, false) runs, for example through
     * clearFirstPurchaseFlag in the report handler, every purchase counts as the first.
     */
    public boolean isFirstPurchase(Context ctx) {
        boolean isFirstPurchase = getBool(ctx, "PREF_FIRST_PURCHASE", true);
        return isFirstPurchase;
    }

    public void setThirdPaymentStatus(Context ctx, boolean status) {
        setBool(ctx, "PREF_THRIDPAYMENT_STATUS", status);
    }

    public boolean isThirdPaymentStatus(Context ctx) {
        // Defaults to false when the status was never stored.
        return getBool(ctx, "PREF_THRIDPAYMENT_STATUS", false);
    }
}
