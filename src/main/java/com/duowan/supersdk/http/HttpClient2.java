/*
 * Performs blocking HTTP GET and POST requests over HttpURLConnection and returns the response
 * body decoded as UTF-8. Each of the four methods opens its own connection, applies the same
 * timeout to both connecting and reading, and treats any status other than 200 as a failure. Each
 * reports the outcome in two ways: the status code as the return value, and the body or the caught
 * exception in the caller's HttpResponse2. The WithHost variants differ only in that they can send
 * a Host header that differs from the URL's host, which the static block permits. No fields hold
 * state between calls.
 */
package com.duowan.supersdk.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient2 {

    // Lets the "Host" request header be overridden.
    static {
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    /**
     * Returns -1 if the URL is malformed or the connection fails before a status arrives, and the
     * server's status otherwise. On a 200 the body goes to response.value. On any other status,
     * response.exception gets an exception whose message includes the code, and value is left
     * unchanged. Errors are logged and swallowed and never thrown to the caller.
     */
    public static int requestGet(String url, HttpResponse2<String> response, int timeout) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        int responseCode = -1;
        try {
            URL httpURL = new URL(url);
            conn = (HttpURLConnection) httpURL.openConnection();
            conn.setRequestProperty("referer", "http://login.example");
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.connect();
            responseCode = conn.getResponseCode();
            // Throwing here sends non-200 statuses into the same catch as I/O errors. By this
            // point responseCode is already set, so it is still returned.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络错误:" + responseCode);
            }
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop. The whole body is buffered
            // before decoding, so a multi-byte UTF-8 character split across two 2048-byte chunks
            // still decodes correctly.
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            String body = new String(baos.toByteArray(), "UTF-8");
            if (response != null) {
                response.value = body;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (response != null) {
                response.exception = e;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;
    }

    /**
     * Works like requestGet, except that when useHost is true and newHost is non-empty the Host
     * header is replaced. This lets the URL address a server by IP while the request still names
     * another host. With useHost false, newHost is ignored.
     */
    public static int requestGetWithHost(String url, boolean useHost, String newHost, HttpResponse2<String> response, int timeout) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        int responseCode = -1;
        try {
            URL httpURL = new URL(url);
            conn = (HttpURLConnection) httpURL.openConnection();
            conn.setRequestProperty("referer", "http://login.example");
            if (useHost && !TextUtils.isEmpty(newHost)) {
                conn.setRequestProperty("Host", newHost);
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.connect();
            responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络错误:" + responseCode);
            }
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            String body = new String(baos.toByteArray(), "UTF-8");
            if (response != null) {
                response.value = body;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (response != null) {
                response.exception = e;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;
    }

    /**
     * Sends data as the request body when it is non-null. When data is null, no body is written
     * and the method stays at HttpURLConnection's default GET. The return value and the handling
     * of response match requestGet.
     */
    public static int requestPost(String url, byte[] data, HttpResponse2<String> response, int timeout) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        int responseCode = -1;
        try {
            URL httpURL = new URL(url);
            conn = (HttpURLConnection) httpURL.openConnection();
            conn.setRequestProperty("referer", "http://login.example");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // setDoOutput and the request method must be set before getOutputStream, because
            // opening the output stream connects. The later connect() call then has no effect.
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Closing the stream finishes the body before the status is read.
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(data);
                out.close();
            }
            conn.connect();
            responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络异常：" + responseCode);
            }
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            String body = new String(baos.toByteArray(), "UTF-8");
            if (response != null) {
                response.value = body;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (response != null) {
                response.exception = e;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;
    }

    /**
     * Combines requestPost with the Host override of requestGetWithHost. Unlike requestPost, it
     * sets no referer header.
     */
    public static int requestPostWithHost(String url, byte[] data, boolean useHost, String newHost, HttpResponse2<String> response, int timeout) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        int responseCode = -1;
        try {
            URL httpURL = new URL(url);
            conn = (HttpURLConnection) httpURL.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // The Host header is set before any body is written, because request headers cannot be
            // changed once getOutputStream has connected.
            if (useHost && !TextUtils.isEmpty(newHost)) {
                conn.setRequestProperty("Host", newHost);
            }
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(data);
                out.close();
            }
            conn.connect();
            responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络异常：" + responseCode);
            }
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            String body = new String(baos.toByteArray(), "UTF-8");
            if (response != null) {
                response.value = body;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (response != null) {
                response.exception = e;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;
    }

}
