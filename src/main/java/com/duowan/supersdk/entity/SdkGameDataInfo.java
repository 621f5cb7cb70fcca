/*
 * Carries one game-progress event: an action from GameDataAct plus role and server details, all
 * held as strings. Each static factory builds one event kind and sets only the fields that kind
 * uses, leaving the rest null. None of the factories sets mGuildName, so a caller that needs it
 * must assign it directly. Every field is public and mutable, so the class guards no state of its
 * own.
 */
package com.duowan.supersdk.entity;

public class SdkGameDataInfo {

    public enum GameDataAct {
        /**
         * 显示选区/角色界面，
         * SdkGameDataInfo中，只有mAct这个字段有效
         */
        CREATEROLE_SCENE,

        /**
         * 创建角色完成后回调，
         * 有效字段：roleId, roleName, serverId, serverName
         */
        CREATE_ROLE,

        /**
         * 点击进入游戏按钮,并且角色创建，进入游戏。
         * 有效字段：roleId, roleName, level, serverId, serverName
         */
        ENTRY_SERVER,

        /**
         * 显示游戏首页（从选区/角色界面点击进入游戏，成功进入游戏）
         * 有效字段：roleId, roleName, level, serverId, serverName
         */
        GAMEFIRST_SCENE,

        /**
         * 角色信息更新
         * 有效字段：roleId, roleName, level, serverId, serverName
         */
        ROLE_UPDATE
    }

    /**
     * 行为
     */
    public GameDataAct mAct;
    /**
     * 角色id
     */
    public String mRoleId;
    /**
     * 角色名
     */
    public String mRoleName;
    /**
     * 角色等级
     */
    public String mLevel;
    /**
     * 所在服务器id
     */
    public String mServerId;
    /**
     * 所在服务器名字
     */
    public String mServerName;
    /**
     * 所在公会名称
     */
    public String mGuildName;

    /**
     * Leaves every field null, including mAct. Only the factory methods always set an action.
     */
    public SdkGameDataInfo() {
    }

    /**
     * Only mAct is set. Role, level and server fields all stay null.
     */
    public static SdkGameDataInfo gameDataInfo_Show_CreateRoleScene() {
        SdkGameDataInfo gameDataInfo = new SdkGameDataInfo();
        gameDataInfo.mAct = GameDataAct.CREATEROLE_SCENE;
        return gameDataInfo;
    }

    /**
     * Takes no level, so mLevel stays null for CREATE_ROLE events.
     */
    public static SdkGameDataInfo gameDataInfo_CreateRole(String roleId, String roleName, String serverId, String serverName) {
        SdkGameDataInfo gameDataInfo = new SdkGameDataInfo();
        gameDataInfo.mAct = GameDataAct.CREATE_ROLE;
        gameDataInfo.mRoleId = roleId;
        gameDataInfo.mRoleName = roleName;
        gameDataInfo.mServerId = serverId;
        gameDataInfo.mServerName = serverName;
        return gameDataInfo;
    }

    /**
     * Sets the same five fields as the two factories below. The three differ only in the action
     * stored in mAct.
     */
    public static SdkGameDataInfo gameDataInfo_EntryServer(String roleId, String roleName, String level, String serverId, String serverName) {
        SdkGameDataInfo gameDataInfo = new SdkGameDataInfo();
        gameDataInfo.mAct = GameDataAct.ENTRY_SERVER;
        gameDataInfo.mRoleId = roleId;
        gameDataInfo.mRoleName = roleName;
        gameDataInfo.mLevel = level;
        gameDataInfo.mServerId = serverId;
        gameDataInfo.mServerName = serverName;
        return gameDataInfo;
    }

    public static SdkGameDataInfo gameDataInfo_Show_GameFirstScene(String roleId, String roleName, String level, String serverId, String serverName) {
        SdkGameDataInfo gameDataInfo = new SdkGameDataInfo();
        gameDataInfo.mAct = GameDataAct.GAMEFIRST_SCENE;
        gameDataInfo.mRoleId = roleId;
        gameDataInfo.mRoleName = roleName;
        gameDataInfo.mLevel = level;
        gameDataInfo.mServerId = serverId;
        gameDataInfo.mServerName = serverName;
        return gameDataInfo;
    }

    public static SdkGameDataInfo gameDataInfo_RoleUpdate(String roleId, String roleName, String level, String serverId, String serverName) {
        SdkGameDataInfo gameDataInfo = new SdkGameDataInfo();
        gameDataInfo.mAct = GameDataAct.ROLE_UPDATE;
        gameDataInfo.mRoleId = roleId;
        gameDataInfo.mRoleName = roleName;
        gameDataInfo.mLevel = level;
        gameDataInfo.mServerId = serverId;
        gameDataInfo.mServerName = serverName;
        return gameDataInfo;
    }

    /**
     * Prints only the action, role id, level and server id. Two events that differ only in role
     * name, server name or guild name print the same text.
     */
    @Override
    public String toString() {
        return "SdkGameDataInfo{" +
                "mAct=" + mAct +
                ", mRoleId='" + mRoleId + '\'' +
                ", mLevel='" + mLevel + '\'' +
                ", mServerId='" + mServerId + '\'' +
                '}';
    }
}
