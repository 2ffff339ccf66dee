/*
 * Reads two sources and keeps them in a lazily created singleton: the properties file from assets
 * becomes an SDKParams, and the application's meta-data Bundle is fetched from the PackageManager.
 */
package com.cyvatix.mergeSdk.merge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.SDKParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The shipped config (assets/merge_config.properties) and the application's meta-data.
 */
public class ConfigManager
{
	private static final String CONFIG_FILE = "merge_config.properties";
	private static ConfigManager instance;
	private SDKParams sdkParams;
	private Bundle metaData;

	public static ConfigManager getInstance()
	{
		if (instance == null)
		{
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * A UTF-8 reader keeps non-ASCII values as written; if the file is missing, the error is
	 * logged and an empty SDKParams is still built.
	 */
	public void loadConfig(Context context)
	{
		Properties properties = new Properties();
		try
		{
			InputStream in = context.getAssets()
					.open(CONFIG_FILE);
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		}
		catch (IOException e)
		{
			LogUtil.e("no config:" + e);
		}
		Map<String, String> values = new HashMap<String, String>();
		for (String key : properties.stringPropertyNames())
		{
			values.put(key, properties.getProperty(key));
		}
		sdkParams = new SDKParams(values);
	}

	/**
	 * Loads only on the first call; once loadConfig has run, sdkParams is never null, even for a
	 * missing file.
	 */
	public SDKParams getSdkParams(Context context)
	{
		if (sdkParams == null)
		{
			loadConfig(context);
		}
		return sdkParams;
	}

	/**
	 * The application's meta-data, read once; an empty Bundle when it has none.
	 */
	public Bundle getMetaData(Context context)
	{
		// A failed lookup and an application without meta-data both leave metaData null and end in
		// a new empty Bundle, so callers such as SDKTools.getMetaData can call get on it directly.
		if (metaData == null)
		{
			try
			{
				metaData = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			if (metaData == null)
			{
				metaData = new Bundle();
			}
		}
		return metaData;
	}
}
