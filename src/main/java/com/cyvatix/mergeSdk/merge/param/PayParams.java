/*
 * Mutable holder for one purchase: product, price and count, role and server, the game's and the
 * merge order, extensions and the notify URL.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * What the game pays for, filled with the order the server makes.
 */
public class PayParams
{
	/**
	 * Every String field stays null until its setter runs; nothing here checks or defaults them.
	 */
	private String productID;
	private String productName;
	/**
	 * Unset it is 0.0; the pay dialogs show price times buyNum as the total, e.g. 6.0 and 2 give
	 * 12.0.
	 */
	private float price;
	/**
	 * Zero until set, which makes the dialogs' total 0.0.
	 */
	private int buyNum;
	private int ratio;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String serverID;
	private String serverName;
	private String userName;
	private String orderID;
	private String mergeOrderID;
	/**
	 * extension and usExtension are separate strings; setting one leaves the other as it is.
	 */
	private String extension;
	private String usExtension;
	private String payNotifyUrl;
	private String payLevel;

	public String getProductID()
	{
		return productID;
	}

	public void setProductID(String productID)
	{
		this.productID = productID;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public float getPrice()
	{
		return price;
	}

	/**
	 * No check: a zero or negative price is stored as given.
	 */
	public void setPrice(float price)
	{
		this.price = price;
	}

	/**
	 * Read together with getPrice by PayDialog and PayTwoDialog to show the total.
	 */
	public int getBuyNum()
	{
		return buyNum;
	}

	/**
	 * No check either; a negative count gives a negative total in the dialogs.
	 */
	public void setBuyNum(int buyNum)
	{
		this.buyNum = buyNum;
	}

	public int getRatio()
	{
		return ratio;
	}

	public void setRatio(int ratio)
	{
		this.ratio = ratio;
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

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getOrderID()
	{
		return orderID;
	}

	public void setOrderID(String orderID)
	{
		this.orderID = orderID;
	}

	public String getMergeOrderID()
	{
		return mergeOrderID;
	}

	public void setMergeOrderID(String mergeOrderID)
	{
		this.mergeOrderID = mergeOrderID;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getUsExtension()
	{
		return usExtension;
	}

	public void setUsExtension(String usExtension)
	{
		this.usExtension = usExtension;
	}

	public String getPayNotifyUrl()
	{
		return payNotifyUrl;
	}

	public void setPayNotifyUrl(String payNotifyUrl)
	{
		this.payNotifyUrl = payNotifyUrl;
	}

	public String getPayLevel()
	{
		return payLevel;
	}

	public void setPayLevel(String payLevel)
	{
		this.payLevel = payLevel;
	}
}
