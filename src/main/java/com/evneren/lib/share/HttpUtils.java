/*
 * Blocking HTTP helpers built on HttpURLConnection. fetchString returns a status code and a UTF-8
 * text body, fetchBytes returns the body bytes, and downloadToFile streams the body into a file.
 * downloadAsync runs fetchString on a ShareUtils background task and routes the HttpResult to
 * either onResult or onStatus. Failures come back as return values (status -1, null, or a deleted
 * file) and as ShareUtils log entries, not as thrown exceptions.
 */
package com.evneren.lib.share;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * HTTP工具类
 */

public final class HttpUtils {

    /**
     * HTTP下载字符串
     *
     * @param url      目标资源路径
     * @param method   请求类型
     * @param callback 下载回调
     */
    public static void downloadAsync(final String url, final String method, final ShareUtils.ResultCallback<String> callback) {
        ShareUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpResult<String> result = fetchString(url, method);
                // The callback is optional; when it is null the request still runs and its result
                // is dropped.
                if (callback != null) {
                    // Any status other than 200 goes to onStatus, including the -1 that
                    // fetchString reports for an exception. A 200 always arrives with a non-null
                    // body, so it reaches onResult.
                    if (result.statusCode != HttpURLConnection.HTTP_OK || result.value == null) {
                        callback.onStatus(result.statusCode);
                    } else {
                        callback.onResult(result.value);
                    }
                }
            }
        });
    }

    /**
     * HTTP请求
     *
     * @param url    请目标资源路径
     * @param method 请求类型
     * @return result对象
     */
    public static HttpResult<String> fetchString(String url, String method) {
        InputStream inputStream = null;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod(method);
            connection.connect();
            // Only 200 counts as success here. Other 2xx codes such as 204 also return with a null
            // value, so callers treat them as failures.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return new HttpResult<>(responseCode, null);
            }
            inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is appended after each line. A
                // body "a\r\nb" therefore comes back as "a\nb\n".
                sb.append(line).append("\n");
            }
            HttpResult<String> result = new HttpResult<>(responseCode, sb.toString());
            return result;
        } catch (Exception ex) {
            // Every failure, from a malformed URL to a read error, maps to status -1 with no
            // value, and the exception is not logged here.
            return new HttpResult<String>(-1, null);
        } finally {
            // The stream is opened only after a 200, so the early non-200 return has nothing to
            // close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ShareUtils.logException(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * HTTP请求
     *
     * @param url 请求目标地址
     * @return HTTP body byte
     */
    public static byte[] fetchBytes(String url) {
        byte[] bytes = null;
        HttpURLConnection urlConnection = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            if (urlConnection != null) {
                // Any status of 300 or higher gives null, while every code below 300 is read.
                // Unlike fetchString, a 2xx other than 200 is accepted.
                if (urlConnection.getResponseCode() >= 300) {
                    urlConnection.disconnect();
                    ShareUtils.logDebug("dz[httpURLConnectionGet 300]");
                    return null;
                }
                bytes = readAll(urlConnection.getInputStream());
                urlConnection.disconnect();
            } else {
                throw new ShareException(5, 0);
            }
        } catch (Exception e) {
            // Errors are logged and turned into null, the same result as a rejected status, so a
            // caller cannot tell the two cases apart.
            ShareUtils.logException(e.getMessage(), e);
            return null;
        }
        return bytes;
    }

    /**
     * Copies the stream into memory 1024 bytes at a time, then closes both streams. The input
     * stream therefore cannot be reused after this call returns.
     */
    private static byte[] readAll(InputStream inputStream) throws IOException {
        byte[] buf = new byte[1024];
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            outSteam.write(buf, 0, len);
        }
        byte[] out = outSteam.toByteArray();
        outSteam.close();
        inputStream.close();
        return out;
    }

    /**
     * HTTP下载文件
     *
     * @param url      目标资源地址
     * @param destFile 资源输出路径
     */
    public static void downloadToFile(String url, File destFile) {
        try {
            HttpURLConnection connection = null;
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            if (connection != null) {
                // Uses the same cutoff of 300 or higher as fetchBytes. The method returns silently
                // and never touches destFile.
                if (connection.getResponseCode() >= 300) {
                    connection.disconnect();
                    ShareUtils.logDebug("dz[httpURLConnectionGet 300]");
                    return;
                }
                // Creates any missing parent directories. This step is skipped when destFile has
                // no parent path.
                if (destFile.getParentFile() != null) {
                    destFile.getParentFile().mkdirs();
                }
                InputStream inputStream = connection.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(destFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.close();
                inputStream.close();
                connection.disconnect();
            } else {
                throw new ShareException(5, 0);
            }
        } catch (Exception e) {
            ShareUtils.logException(e.getMessage(), e);
            // a broken download leaves no file behind, so callers do not share a truncated one
            destFile.delete();
        }
    }

    /**
     * Pairs a status code with a payload, where status -1 marks an exception. Both fields are
     * package-private, so only classes in this package can read them.
     */
    public final static class HttpResult<T> {
        int statusCode;
        T value;

        public HttpResult(int statusCode, T value) {
            this.value = value;
            this.statusCode = statusCode;
        }
    }
}
