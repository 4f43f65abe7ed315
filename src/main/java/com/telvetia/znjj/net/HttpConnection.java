/*
 * Sends one JSON POST and turns the reply into a new object of the same class as the request bean.
 * Only @Expose fields are written. The reply is parsed with a plain Gson, so non-exposed fields
 * such as result are filled from the server's JSON. The bean passed in is left unchanged.
 */
package com.telvetia.znjj.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.telvetia.znjj.net.state.LinstenNetState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * 描述：HTTP 请求：POST bean 中 @Expose 的字段（JSON），回复解析成 bean 的类<br>
 */
public class HttpConnection {
    /**
     * Holds the connection of the latest call so that disconnection() can close it; each
     * connection() call replaces it.
     */
    private HttpURLConnection conn;

    /**
     * 回复不是 200、为空或无法解析时返回 null；网络异常时抛出
     */
    public Object connection(String url, Object bean, Context context) throws Exception {
        // A null context skips the network-state check.
        if (context != null && !LinstenNetState.isLinkState(context)) {
            throw new IOException("网络不可用");
        }
        conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Allows 5 s to connect and 15 s per read; expiry throws, so it reaches the caller as
            // an exception rather than null.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(bean).getBytes("utf-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // InputStream.read blocks until at least one byte arrives or the stream ends, so this
            // loop ends only at end of stream.
            while ((len = is.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            is.close();
            // An empty body makes fromJson return null, and malformed JSON throws
            // JsonParseException, which the catch below turns into null.
            return new Gson().fromJson(bos.toString("utf-8"), bean.getClass());
        } catch (JsonParseException e) {
            return null;
        } finally {
            // Runs on every path, including the early null return and thrown I/O errors.
            conn.disconnect();
        }
    }

    public void disconnection() {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
