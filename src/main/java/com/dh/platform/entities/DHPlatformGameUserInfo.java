package com.dh.platform.entities;

/** The game's role, with the keys the game sends. */
public class DHPlatformGameUserInfo {
    private String areaId;
    private String areaName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVipLevel;
    private String userGuild;
    private String roleBalance;
    private String roleCTime;

    public String getRoleId() {
        return roleId;
    }
}
