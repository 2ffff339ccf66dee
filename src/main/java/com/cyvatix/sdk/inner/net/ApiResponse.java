/*
 * Parses the answer text when constructed and throws JSONException for text that is not a JSON
 * object; it keeps the raw text so toString can log it unchanged.
 */
package com.cyvatix.sdk.inner.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform server's JSON answer.
 */
public class ApiResponse
{
    public final JSONObject json;
    private final String text;

    public ApiResponse(String text) throws JSONException
    {
        this.text = text;
        this.json = new JSONObject(text);
    }

    @Override
    public String toString()
    {
        return text;
    }
}
