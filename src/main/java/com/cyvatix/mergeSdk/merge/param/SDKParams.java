/*
 * Read-only view of the config's key-value strings, copied at construction so later changes to the
 * source map don't show.
 */
package com.cyvatix.mergeSdk.merge.param;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the shipped config file.
 */
public class SDKParams
{
	private final Map<String, String> values;

	public SDKParams(Map<String, String> values)
	{
		this.values = new HashMap<String, String>(values);
	}

	public boolean contains(String key)
	{
		return values.containsKey(key);
	}

	/**
	 * Gives null for a missing key; contains tells the two apart.
	 */
	public String getString(String key)
	{
		return values.get(key);
	}

	/**
	 * One flat JSON object of the string pairs.
	 */
	public String toJSONString()
	{
		return new JSONObject(values).toString();
	}
}
