/*
 * Calls run in a fixed order: a GET to the token endpoint, whose JSON reply supplies access_token,
 * then a POST of the two Base64 images with that token in the query string. request does the HTTP
 * work for both steps and blocks the calling thread on the network, so faceMerge must run off the
 * main thread, where Android refuses network access. A new token is fetched on every call; nothing
 * is cached between calls.
 */
package com.tallalia.dtzm.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 人脸融合接口：先用 API Key / Secret Key 取 access_token，再把模板图和目标图（都是 Base64）提交融合。
 * 服务地址取系统属性 facemerge.host，没有设置时是线上服务。
 */
public class AuthService {
    private static final String TAG = "AuthService";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String DEFAULT_HOST = "https://aip.baidubce.com";

    /**
     * 返回融合接口的应答；任何一步失败都只记日志并返回 null。
     */
    public static String faceMerge(String template, String target) {
        // Read on each call, so setting the property changes the host for the next call.
        String host = System.getProperty("facemerge.host", DEFAULT_HOST);
        try {
            // A reply without access_token throws JSONException here, which ends the call with
            // null before the merge request is sent.
            String token = new JSONObject(request(host + "/oauth/2.0/token?grant_type=client_credentials"
                    + "&client_id=" + API_KEY + "&client_secret=" + SECRET_KEY, null))
                    .getString("access_token");
            JSONObject body = new JSONObject();
            // Both images go in as nested objects of the form {image, image_type: BASE64}.
            body.put("image_template", new JSONObject().put("image", template).put("image_type", "BASE64"));
            body.put("image_target", new JSONObject().put("image", target).put("image_type", "BASE64"));
            String result = request(host + "/rest/2.0/face/v1/merge?access_token=" + token, body.toString());
            Log.i(TAG, "faceMerge: " + result);
            // The reply is returned as text even when the service reports an error in its body or
            // through an error status.
            return result;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "faceMerge failed", e);
            return null;
        }
    }

    /**
     * body 为 null 时发 GET，否则以 JSON 发 POST；返回应答正文。
     */
    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // For status 400 and above the error stream is read, so an error body comes back as text
        // instead of getInputStream throwing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            result.write(buffer, 0, len);
        }
        in.close();
        connection.disconnect();
        // Bytes are gathered first and decoded once as UTF-8, so a multi-byte character split
        // across two reads stays intact.
        return result.toString("UTF-8");
    }
}
