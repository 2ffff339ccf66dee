/*
 * One account as kept in SDKTools' loginList: user and pwd.
 */
package com.cyvatix.mergeSdk.merge.login;

/**
 * A saved account.
 */
public class LoginInfo
{
	public String user;
	public String pwd;

	public LoginInfo(String user, String pwd)
	{
		this.user = user;
		this.pwd = pwd;
	}
}
