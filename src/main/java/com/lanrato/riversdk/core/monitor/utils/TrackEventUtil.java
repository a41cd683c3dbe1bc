/*
 * Builds and cleans the parameter maps that monitor events carry. getPublicParams collects the
 * common device, user, session and SDK fields on each call. The add*Params helpers copy user,
 * purchase or role fields into a map the caller owns. handleMsg and clipGetRequsetUrl rewrite the
 * msg and url entries in place, and getSuitableMap gives callers a small empty map to start from.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.DeviceInfo;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class TrackEventUtil {
    public static final String TAG = "TrackEventUtil";
    /**
     * Longest msg, in characters, that handleMsg keeps.
     */
    public static final int MSG_MAX_LENGTH = 500;

    /**
     * Copies user fields under event keys: getSessionToken to loginAccount, getRealName to roleId,
     * getBirthday to serverId and getPhone to roleName. Nulls become "", so all four keys are
     * always present.
     */
    @Deprecated
    public static void addUserParams(Map<String, Object> data) {
        String loginAccount = UserInformation.getInstance().getSessionToken();
        String roleId = UserInformation.getInstance().getRealName();
        String serverId = UserInformation.getInstance().getBirthday();
        String roleName = UserInformation.getInstance().getPhone();
        if (loginAccount == null) {
            loginAccount = "";
        }
        if (roleId == null) {
            roleId = "";
        }
        if (roleName == null) {
            roleName = "";
        }
        if (serverId == null) {
            serverId = "";
        }
        data.put("loginAccount", loginAccount);
        data.put("roleId", roleId);
        data.put("roleName", roleName);
        data.put("serverId", serverId);
    }

    /**
     * purchaseInfo must be non-null since its getters are called directly. isAsync is "1" only
     * when the purchase mode is "2", otherwise "0", and purchaseType is stored as its string form.
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> data) {
        data.put("productId", purchaseInfo.getProductId());
        data.put("serverId", purchaseInfo.getServerId());
        data.put("roleId", purchaseInfo.getRoleId());
        data.put("roleName", purchaseInfo.getRoleName());
        data.put("roleLevel", purchaseInfo.getRoleLevel());
        data.put("cpOrderId", purchaseInfo.getCpOrderId());
        data.put("isReward", purchaseInfo.isReward());
        data.put("cpProductId", purchaseInfo.getCpProductId());
        data.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
        data.put("isAsync", "2".equals(purchaseInfo.getPurchaseMode()) ? "1" : "0");
        addFlowId("purchase", data);
    }

    /**
     * flowId is added only when a flow track of this type exists, so events outside a tracked flow
     * carry no flowId.
     */
    private static void addFlowId(String type, Map<String, Object> data) {
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack(type);
        if (flowTrack != null) {
            data.put("flowId", flowTrack.getFlowId());
        }
    }

    public static void addRoleDataParams(RoleData roleData, Map<String, Object> data) {
        data.put("serverId", roleData.getServerId());
        data.put("roleId", roleData.getRoleId());
        data.put("roleName", roleData.getRoleName());
        data.put("roleLevel", roleData.getRoleLevel());
        if (!TextUtils.isEmpty("vipLevel")) {
            data.put("vipLevel", roleData.getVipLevel());
        }
        if (!TextUtils.isEmpty("diamonds")) {
            data.put("diamonds", roleData.getDiamonds());
        }
    }

    /**
     * A new map is built on each call. timeStamp is the call time in milliseconds, and the
     * battery, network type, root, emulator and ADB checks are queried again each time.
     */
    public static Map<String, Object> getPublicParams() {

        Map<String, Object> data = new HashMap<>();
        String loginAccount = UserInformation.getInstance().getSessionToken();

        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        String timeStamp = String.valueOf(System.currentTimeMillis());
        UserType userType = UserInformation.getInstance().getUserType();
        String userTy = "";
        if (userType != null) {
            userTy = userType.name();
        }

        data.put("country", SDKInformation.getInstance().getCountry());
        data.put("loginAccount", loginAccount);
        data.put("userType", userTy);
        data.put("language", SDKInformation.getInstance().getLanguage());
        data.put("battery", DeviceInfo.getBatteryLevel(RiverSDKApplicationProxy.getContext()));
        // The login count is stored as a string, e.g. 3 becomes "3".
        data.put("isFirst", String.valueOf(UserInformation.getInstance().getLoginCount()));
        data.put("phoneModel", SDKInformation.getInstance().getDeviceModel());
        data.put("devicePlate", SDKInformation.getInstance().getDevicePlatform());
        data.put("play_id", RiverDataMonitor.getInstance().getPlayId());
        data.put("osVersion", SDKInformation.getInstance().getOsVersion());
        data.put("publishPlatForm", SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.PublishPlatform"));
        data.put("sdkVersion", SDKInformation.getInstance().getPlatformVersionCode());
        data.put("sdkVersionName", SDKInformation.getInstance().getPlatformVersionName());
        data.put("gameId", gameId);
        data.put("netType", NetworkUtils.getNetworkType(RiverSDKApplicationProxy.getContext()));
        data.put("timeZone", SDKInformation.getInstance().getTimeZone());
        data.put("packageVersion", SDKInformation.getInstance().getPackageVersion());
        data.put("timeStamp", timeStamp);
        data.put("ratio", SDKInformation.getInstance().getScreenResolution());
        data.put("appLanguage", UserInformation.getInstance().getRiskLevel());
        data.put("device_brand", Build.BRAND);
        data.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());
        data.put("data_version", "3.1");
        boolean isRoot = SDKInformation.getInstance().isRooted();
        boolean isEmulator = SDKInformation.getInstance().isEmulator();
        boolean isADB = DeviceInfo.isAdbEnabled(SDKInformation.getInstance().getContext());
        // Device checks are sent as "1" or "0" strings, not booleans.
        data.put("root", isRoot ? "1" : "0");
        data.put("emulator",isEmulator ? "1" : "0");
        data.put("adbEnabled", isADB ? "1" : "0");
        data.put("roleId", UserInformation.getInstance().getRealName());
        data.put("roleName", UserInformation.getInstance().getPhone());
        data.put("serverId", UserInformation.getInstance().getBirthday());
        return data;
    }

    public static Map<String, Object> getSuitableMap() {
        // android.util.ArrayMap exists from API 19, so newer devices get one with initial capacity
        // 8 and older ones a HashMap.
        return Build.VERSION.SDK_INT >= 19 ? new ArrayMap<String, Object>(8) : new HashMap<String, Object>();
    }

    /**
     * msg must be a String or the cast throws. Each double quote, tab, carriage return or line
     * feed becomes one space, then the text is cut to its first 500 characters. A null or empty
     * msg is left untouched.
     */
    public static void handleMsg(Map<String, Object> data) {
        String msg = (String) data.get("msg");
        if (!TextUtils.isEmpty(msg)){
            String regx = "\"|\t|\r|\n";
            Pattern pattern = Pattern.compile(regx);
            msg = pattern.matcher(msg).replaceAll(" ");
            if (msg.length() > MSG_MAX_LENGTH) {
                msg = msg.substring(0, MSG_MAX_LENGTH);
            }
            data.put("msg", msg);
        }

    }

    public static void clipGetRequsetUrl(Map<String, Object> data) {
        String url = (String)data.get("url");

        if(TextUtils.isEmpty(url)){
            return;
        }
        // Only a '?' after the first character counts, so "/path?a=1" becomes "/path" while "?a=1"
        // is kept whole. A url without '?' is written back unchanged.
        int index = url.indexOf("?");
        if(index > 0){
            url = url.substring(0,index);
        }
        data.put("url",url);
    }

}
