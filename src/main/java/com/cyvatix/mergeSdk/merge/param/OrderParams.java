/*
 * Collects order fields as text under the server's field names, one setter per field; numbers are
 * turned into decimal strings.
 */
package com.cyvatix.mergeSdk.merge.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of an order request, kept under the names the server reads.
 */
public class OrderParams
{
	/**
	 * Insertion-ordered, so getParams iterates in first-set order; setting a field again replaces
	 * its value but keeps its place.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * Returns the live map, not a copy, so changes made through it show in this object.
	 */
	public Map<String, String> getParams()
	{
		return params;
	}

	public void setMergeOrder(String mergeOrder)
	{
		params.put("mergeOrderID", mergeOrder);
	}

	public void setYsdkLoginData(String loginData)
	{
		params.put("loginData", loginData);
	}

	public void setIsClientPay(String isClientPay)
	{
		params.put("isClientPay", isClientPay);
	}

	public void setUid(int uid)
	{
		params.put("uid", String.valueOf(uid));
	}

	public void setNums(int nums)
	{
		params.put("nums", String.valueOf(nums));
	}

	/**
	 * The cast drops the fraction toward zero, so 6.99 becomes "6" and -1.5 becomes "-1".
	 */
	public void setMoney(float money)
	{
		params.put("money", String.valueOf((int) money));
	}

	/**
	 * Same truncation as setMoney: 12.5 becomes "12".
	 */
	public void setTotal(float total)
	{
		params.put("total", String.valueOf((int) total));
	}

	public void setGameOrder(String gameOrder)
	{
		params.put("gameOrder", gameOrder);
	}

	public void setProductID(String productID)
	{
		params.put("productID", productID);
	}

	public void setProductName(String productName)
	{
		params.put("productName", productName);
	}

	public void setRoleID(String roleID)
	{
		params.put("roleID", roleID);
	}

	public void setRoleName(String roleName)
	{
		params.put("roleName", roleName);
	}

	public void setRoleLevel(String roleLevel)
	{
		params.put("roleLevel", roleLevel);
	}

	public void setServerID(String serverID)
	{
		params.put("serverID", serverID);
	}

	public void setServerName(String serverName)
	{
		params.put("serverName", serverName);
	}

	public void setNotifyUrl(String notifyUrl)
	{
		params.put("notifyUrl", notifyUrl);
	}

	public void setExtension(String extension)
	{
		params.put("extension", extension);
	}

	public void setPayLevel(String payLevel)
	{
		params.put("payLevel", payLevel);
	}
}
