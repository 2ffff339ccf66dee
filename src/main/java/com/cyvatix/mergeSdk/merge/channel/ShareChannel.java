/*
 * Lazily created singleton that hands title, content and URL, in that order, straight to YSDK's
 * ShareApi.
 */
package com.cyvatix.mergeSdk.merge.channel;

import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.tencent.ysdk.module.share.ShareApi;

/**
 * The core's door to YSDK's share; the result reaches the callback that YsdkSDK registers.
 */
public class ShareChannel
{
	private static ShareChannel instance;

	public static ShareChannel getInstance()
	{
		if (instance == null)
		{
			instance = new ShareChannel();
		}
		return instance;
	}

	public void share(ShareParams params)
	{
		// Values are passed as set, so unset ShareParams fields arrive as null.
		ShareApi.getInstance()
				.share(params.getTitle(), params.getContent(), params.getUrl());
	}
}
