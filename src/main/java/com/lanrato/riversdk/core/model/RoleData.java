/*
 * Role record whose fields start as empty strings and are set only through the constructors, since
 * the class has no setters.
 */
package com.lanrato.riversdk.core.model;

/**
 * The game role reported to the server.
 */
public class RoleData {

    /**
     * getServerId returns this field, so the server id and serverCode are the same value.
     */
    private String serverCode = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String vipLevel = "";
    private String diamonds = "";
    /**
     * No getter reads this field; only toString shows it.
     */
    private String castleLevel = "";

    public RoleData() {
    }

    /**
     * Passes empty strings for level, VIP level, diamonds and castle level, so those fields match
     * the no-argument defaults.
     */
    public RoleData(String serverCode, String roleId, String roleName) {
        this(serverCode, roleId, roleName, "", "", "", "");
    }

    /**
     * Stores each argument as given; a null passed here replaces the empty-string default.
     */
    public RoleData(String serverCode, String roleId, String roleName, String roleLevel, String vipLevel,
                    String diamonds, String castleLevel) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
    }

    public String getServerId() {
        return serverCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    @Override
    public String toString() {
        // Prints all seven fields, including castleLevel, which has no getter.
        return "RoleData{serverCode=" + serverCode + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", diamonds=" + diamonds
                + ", castleLevel=" + castleLevel + "}";
    }
}
