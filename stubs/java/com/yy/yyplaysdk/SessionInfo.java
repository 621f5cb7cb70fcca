/*
 * Stand-in for com.yy.yyplaysdk.SessionInfo, the channel SDK's session (no registry serves it):
 * keeps the server and role that SdkManager.enterServer/onRoleCreate/onRoleLevelUp were given,
 * which PayOrder.create reads.
 */
package com.yy.yyplaysdk;

public class SessionInfo {

	private static final SessionInfo instance = new SessionInfo();

	public String serverId;
	public String roleId;

	public static SessionInfo getInstance() {
		return instance;
	}
}
