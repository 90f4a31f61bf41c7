/*
 * Fetches a URL's body as a UTF-8 string with HTTP GET, either on the caller's thread or on a new
 * thread. Both paths return or report null for any failure, such as a non-200 status, a timeout or
 * another exception.
 */
package com.wellelor.parameter.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述：网络请求工具类
 */
public class HttpUtils {
    /**
     * Used for both the connect timeout and the read timeout, 10 seconds each.
     */
    private static final int TIMEOUT_IN_MILLIONS = 10000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步GET请求：在新线程中请求，并在该线程中回调结果（失败时为null）
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        new Thread() {
            // The callback runs on this background thread, so any UI work in it must be posted to
            // the main thread.
            public void run() {
                String result = doGet(urlStr);
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    /**
     * GET请求，返回响应体，失败时返回null
     */
    public static String doGet(String urlStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            is.close();
            // All bytes are collected before decoding, so a multi-byte character split across two
            // reads stays whole.
            return baos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
