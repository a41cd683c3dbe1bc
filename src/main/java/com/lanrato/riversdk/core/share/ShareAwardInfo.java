/*
 * Immutable holder of the server, role and award id that a share-for-reward request needs;
 * ShareOperator.share receives it with the config.
 */
package com.lanrato.riversdk.core.share;

/**
 * 分享领奖所需的角色与奖励信息
 */
public class ShareAwardInfo {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String awardId;

    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getAwardId() {
        return awardId;
    }
}
