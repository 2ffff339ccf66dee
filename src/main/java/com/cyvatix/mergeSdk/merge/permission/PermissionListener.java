/*
 * Outcomes of XPermission.request: all granted, refused, or already held.
 */
package com.cyvatix.mergeSdk.merge.permission;

public interface PermissionListener
{
	void onSucceed();

	void onFailed();

	void onNoRequest();
}
