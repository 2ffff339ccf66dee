/*
 * Holds the result of a merge login or token check and offers no setters. The failure constructor
 * sets only the message and leaves the account fields at their defaults: ids and token of "0", an
 * empty name and extension, and zero flags. The success constructor fills every field except
 * errorMsg, which stays empty.
 */
package com.cyvatix.mergeSdk.merge.verify;

/**
 * The merge server's answer to a login: the merge account and its token, or the error.
 */
public class SDKToken
{
	private boolean suc;
	private String userID = "0";
	private String sdkUserID = "0";
	private String sdkUsername = "";
	private String token = "0";
	/**
	 * isReg and isNextDayLogin keep the server's integers as given; parseToken reads them with
	 * optInt, so a missing flag arrives as 0.
	 */
	private int isReg;
	private int isNextDayLogin;
	private String errorMsg = "";
	private String extension = "";

	public SDKToken(String errorMsg)
	{
		this.suc = false;
		this.errorMsg = errorMsg;
	}

	public SDKToken(String userID, String sdkUserID, String sdkUsername, String token, int isReg,
			int isNextDayLogin, String extension)
	{
		this.suc = true;
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.sdkUsername = sdkUsername;
		this.token = token;
		this.isReg = isReg;
		this.isNextDayLogin = isNextDayLogin;
		this.extension = extension;
	}

	public boolean isSuc()
	{
		return suc;
	}

	public String getUserID()
	{
		return userID;
	}

	public String getSdkUserID()
	{
		return sdkUserID;
	}

	public String getSdkUsername()
	{
		return sdkUsername;
	}

	public String get6kToken()
	{
		return token;
	}

	public int getIsReg()
	{
		return isReg;
	}

	public int getIsNextDayLogin()
	{
		return isNextDayLogin;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public String getExtension()
	{
		return extension;
	}
}
