/*
 * Gathers the purchase request a game supplies: account and role fields, server id, product and
 * game-side order ids, price tags, a passthrough remark, a reward flag, a channel source, a
 * purchase mode, a purchase-limit switch and a platform. Each overloaded constructor fills a
 * different subset of these. Any field a constructor skips keeps its declared default, so the
 * remaining values must come through setters. isVaild checks just five identifying fields, and the
 * class is Serializable with a fixed serialVersionUID.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * 支付信息
 */
public class PurchaseInfo implements Serializable {

    /**
     * With the id fixed, Java serialization does not compute it from the class shape, so stored
     * instances still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = 138912381290388976L;

    // 默认渠道
    public static final String CHANNELSOURCE_0 = "0";
    /**
     * Alternative channelSource value to the default CHANNELSOURCE_0.
     */
    public static final String CHANNELSOURCE_THIRDPAGE = "thirdPage";

    // 可奖励
    public static final String REWARD = "1";

    // 登录账号
    private String loginAccount;
    // 游戏账号唯一标识
    private String userId;
    // 角色id
    private String roleId;
    // 角色名称
    private String roleName;
    // 角色等级
    private String roleLevel;
    // 服务器id
    private String serverId;
    // 游戏自定义的商品id
    private String productId;
    // 游戏方订单id
    private String cpOrderId;
    // 游戏方商品id
    private String cpProductId = "";
    // 透传字段
    private String remark;
    // 是否可奖励 0、 1
    private String isReward = "0"; //默认标记为非奖励
    // 支付类型，默认为1
    private int purchaseType = 1;
    // 渠道
    private String channelSource = CHANNELSOURCE_0;
    // 货币类型
    private String tagCurrency = "";
    // 货币值
    private String tagMoney = "";
    // 商品描述
    private String productDesc = "";
    /**
     * No constructor sets this, so it stays empty until setTransId is called.
     */
    private String transId = "";
    // 支付模式
    private String purchaseMode = "1";
    // 是否开启限购
    private boolean openLimited = false;
    /**
     * No constructor sets this either, so it stays null until setPlatform is called.
     */
    private PlatformInfo.Platform platform;

    // constructor
    public PurchaseInfo() {
    }

    /**
     * Fills role, server, product, cpOrderId and remark. loginAccount and userId stay null, and
     * cpProductId, tagCurrency, tagMoney and productDesc keep their empty defaults.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        // Restates the default purchase type of 1 explicitly.
        this.purchaseType = 1;
    }

    /**
     * Same as the seven-argument form, but takes the purchase type instead of using 1.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * Adds cpProductId. Only this constructor and the twelve-argument one set it; the others leave
     * it empty.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, String isReward) {
        // Chains to the seven-argument constructor, so purchaseType becomes 1, and then overrides
        // the reward flag; pass REWARD ("1") to mark the purchase as rewardable. Because isReward
        // is a String, a call whose last argument is a string resolves here rather than to the int
        // purchaseType overload.
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        this.isReward = isReward;
    }

    /**
     * The only constructor that sets tagCurrency, tagMoney and productDesc. Here purchaseType
     * comes first, while the other overloads take it last.
     */
    public PurchaseInfo(int purchaseType,
                        String roleId, String roleName, String roleLevel, String serverId,
                        String productId, String cpOrderId, String cpProductId,
                        String tagCurrency, String tagMoney, String productDesc, String remark) {
        this.purchaseType = purchaseType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = productDesc;
        this.remark = remark;
    }
    // getter and setter

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the flag string, not a boolean: "0" by default, or REWARD when the purchase is
     * rewardable.
     */
    public String isReward() {
        return isReward;
    }

    public void setReward(String reward) {
        isReward = reward;
    }

    public boolean isVaild() {
        // roleName, loginAccount and userId are not checked. An instance with roleName null but
        // the other five fields set returns true, while an empty serverId makes it false.
        return StringUtils.isNotEmpty(roleId)
                && StringUtils.isNotEmpty(roleLevel)
                && StringUtils.isNotEmpty(serverId)
                && StringUtils.isNotEmpty(productId)
                && StringUtils.isNotEmpty(cpOrderId);
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    /**
     * Defaults to "1" here, whereas OrderInfo leaves its purchaseMode null until set.
     */
    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public boolean isOpenLimited() {
        return openLimited;
    }

    /**
     * Off by default and changed only through this setter.
     */
    public void setOpenLimited(boolean openLimited) {
        this.openLimited = openLimited;
    }

    @Override
    public String toString() {
        // Prints every field; unlike OrderInfo's toString, the platform is wrapped in quotes.
        return "PurchaseInfo{" +
                "loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", remark='" + remark + '\'' +
                ", isReward='" + isReward + '\'' +
                ", purchaseType=" + purchaseType +
                ", channelSource='" + channelSource + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", transId='" + transId + '\'' +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
