/*
 * Builder-style requester: permissions sets the list, and request checks
 * CyvaTixPermission.isHasPermission and, when something is missing, adds a view-less
 * RequestFragment that asks and reports to the listener.
 */
package com.cyvatix.mergeSdk.merge.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.cyvatix.sdk.permission.CyvaTixPermission;

/**
 * Asks for permissions through a fragment without a view, which receives the answer.
 */
public class XPermission
{
	private static final int REQUEST_CODE = 0x5801;
	private final Activity activity;
	private String[] permissions = new String[0];

	public XPermission(Activity activity)
	{
		this.activity = activity;
	}

	public XPermission permissions(String[] permissions)
	{
		this.permissions = permissions;
		return this;
	}

	public void request(PermissionListener listener)
	{
		// When everything is held already, the listener is called at once, inside request, and no
		// fragment is added.
		if (CyvaTixPermission.isHasPermission(activity, permissions))
		{
			listener.onNoRequest();
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.permissions = permissions;
		fragment.listener = listener;
		// commitAllowingStateLoss lets the fragment be added even after the activity has saved its
		// state.
		activity.getFragmentManager()
				.beginTransaction()
				.add(fragment, "XPermission")
				.commitAllowingStateLoss();
	}

	public static class RequestFragment extends Fragment
	{
		String[] permissions;
		PermissionListener listener;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
			// Starts true only with at least one result, so an empty array, as for an interrupted
			// request, counts as failure; any denied entry makes it false.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults)
			{
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			// The fragment removes itself before the listener is called.
			getFragmentManager().beginTransaction()
					.remove(this)
					.commitAllowingStateLoss();
			if (granted)
			{
				listener.onSucceed();
			}
			else
			{
				listener.onFailed();
			}
		}
	}
}
