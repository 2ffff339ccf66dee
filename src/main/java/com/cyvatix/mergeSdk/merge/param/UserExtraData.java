/*
 * Mutable holder for one role-data report, with every field as a string; UserChannel hands it
 * whole to YsdkSDK.submitExtendData, while UserPlugin only logs dataType and roleName.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * Role data that the game submits.
 */
public class UserExtraData
{
	/**
	 * A String, not a number or enum, so any text is accepted; every field stays null until set,
	 * and UserPlugin's log then prints the word null.
	 */
	private String dataType;
	private String roleID;
	private String roleName;
	/**
	 * Text as well, so a level such as 10 must be passed as "10".
	 */
	private String roleLevel;
	private String serverID;
	private String serverName;
	private String userID;
	private String userName;

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public String getRoleID()
	{
		return roleID;
	}

	public void setRoleID(String roleID)
	{
		this.roleID = roleID;
	}

	public String getRoleName()
	{
		return roleName;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public String getRoleLevel()
	{
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel)
	{
		this.roleLevel = roleLevel;
	}

	public String getServerID()
	{
		return serverID;
	}

	public void setServerID(String serverID)
	{
		this.serverID = serverID;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
