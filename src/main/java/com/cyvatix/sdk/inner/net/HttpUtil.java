/*
 * Encodes the map as an application/x-www-form-urlencoded body and POSTs it with 10-second connect
 * and read timeouts. It then reads the whole answer as UTF-8 text. Any IOException, including an
 * HTTP error status that makes getInputStream throw, is logged and turned into null.
 */
package com.cyvatix.sdk.inner.net;

import com.cyvatix.sdk.inner.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST to the server; the answer's text, or null when the request fails.
 */
public class HttpUtil
{
    public static String post(String url, Map<String, String> params)
    {
        HttpURLConnection conn = null;
        try
        {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                if (body.length() > 0)
                {
                    body.append('&');
                }
                // Null values are sent as empty fields. For example, {user=a b, pwd=null} encodes
                // as user=a+b&pwd=, and the pair order follows the map's iteration.
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the answer in 4096-byte chunks until read returns -1, so an answer of any
            // length is collected.
            while ((n = in.read(buffer)) != -1)
            {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        }
        catch (IOException e)
        {
            Logger.log("http error:" + url + " " + e);
            return null;
        }
        finally
        {
            // Runs after both success and failure, and releases the connection.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
