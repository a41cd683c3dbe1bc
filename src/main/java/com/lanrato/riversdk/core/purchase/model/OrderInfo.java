/*
 * Carries one order through the purchase flow: game account and role data, the server order id,
 * the transaction id, product ids, price tags, product details, a reward flag, the platform and a
 * status code. isPlatformReady checks that a transaction id and a platform are both present.
 * equals treats two orders as the same when either their transaction ids or their game-side order
 * ids match, and compareTo orders them by timestamp string. status is the only volatile field, so
 * a status written on one thread is seen by readers on other threads.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * @Description: 订单信息
 */
public class OrderInfo implements Comparable<OrderInfo> {

    /**
     * Values for status; a new order starts at STATUS_UNKNOWN, not STATUS_INIT, until setStatus is
     * called.
     */
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_INIT = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_FAILED = 2;


    // 默认为普通商品
    private int purchaseType = 1;

    // 服务端的订单号
    private String orderId = "";

    // 游戏账户
    private String loginAccount;
    // 游戏内ID
    private String userId;
    // 服务端的商品ID
    private String productId;
    private String gpId;
    // 加密签名
    private String sign;
    // 商户名称
    private String merchantName;
    // 时间戳
    private String timestamp;
    // 扩展字段
    private String ext;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    // 游戏方订单ID
    private String cpOrderId;
    /**
     * Starts empty, so isPlatformReady stays false until a real transaction id is set.
     */
    private String transId = "";
    // 游戏方商品ID
    private String cpProductId = "";
    private String remark;
    /**
     * The price tags and the description default to empty strings rather than null, so getters
     * return an empty value until these are set.
     */
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";

    // 商品详情
    private PurchaseProductDetails productDetails;
    // 是否可奖励 0、 1
    private String isReward = "0"; //默认标记为非奖励

    // 订单状态， 0:未完成，1:完成 ，2：失败
    private volatile int status = STATUS_UNKNOWN;

    // 渠道/平台
    private PlatformInfo.Platform platform;

    // 支付模式
    private String purchaseMode;

    // 判断本地订单数据是否满足调起支付的参数
    public boolean isPlatformReady() {
        // Both conditions must hold: a transId of "t1" with the platform still null returns false,
        // and so does any platform with the default empty transId.
        return StringUtils.isNotEmpty(getTransId()) && getPlatform() != null;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExt() {
        return ext;
    }

    public String getGpId() {
        return gpId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    @Override
    public boolean equals(Object obj) {
        // Any argument that is not an OrderInfo, including null, goes to Object.equals, which
        // compares identity and so returns false here.
        if (!(obj instanceof OrderInfo)) {
            return super.equals(obj);
        }
        String transId = ((OrderInfo) obj).getTransId();
        String cpOrderId = ((OrderInfo) obj).getCpOrderId();
        // A match on non-empty transIds is checked first. Empty ids on either side never count, so
        // two orders that both have the default empty transId fall through to the cpOrderId check.
        if (StringUtils.isNotEmpty(transId) && StringUtils.isNotEmpty(getTransId()) && getTransId().equals(transId)) {
            return true;
        }
        // Otherwise the orders match on equal non-empty cpOrderIds. For example, an order with
        // transId "t1" and cpOrderId "c1" equals one with an empty transId and cpOrderId "c1",
        // while two orders with neither id set are not equal.
        return StringUtils.isNotEmpty(cpOrderId) && StringUtils.isNotEmpty(getCpOrderId())
                && getCpOrderId().equals(cpOrderId);
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    @Override
    public int hashCode() {
        // equals 按 transId 或 cpOrderId 任一相同即相等，故返回固定值以保持一致
        return 0;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The reward flag is kept as a string; it defaults to "0", and PurchaseInfo.REWARD uses "1".
     */
    public void setReward(String reward) {
        isReward = reward;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }


    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRemark() {
        return remark;
    }

    public String getReward() {
        return isReward;
    }


    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Prints every field, with productDetails rendered through its own toString.
        return "OrderInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", gpId='" + gpId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", sign='" + sign + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", transId='" + transId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productDetails=" + productDetails +
                ", isReward='" + isReward + '\'' +
                ", status=" + status +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform=" + platform +
                '}';
    }

    // 比较类，按照timestamp降序排列(新时间在上)
    @Override
    public int compareTo(OrderInfo other) {
        // A null argument sorts after this order.
        if(other == null) {
            return 1;
        }
        if (StringUtils.isNotEmpty(this.getTimestamp())
                && StringUtils.isNotEmpty(other.getTimestamp())) {
            // The operands are swapped to give newest-first order: this "100" against other "200"
            // returns a positive value, so this order sorts after the other. Strings compare
            // character by character, so values of equal length order as numbers would, but "9"
            // sorts ahead of "10".
            return other.getTimestamp().compareTo(this.getTimestamp());
        }
        // An order with a timestamp sorts before one without, and when neither has a timestamp
        // they tie at 0.
        if (StringUtils.isNotEmpty(this.getTimestamp())) {
            return -1;
        }
        if (StringUtils.isNotEmpty(other.getTimestamp())) {
            return 1;
        }
        return 0;
    }
}
