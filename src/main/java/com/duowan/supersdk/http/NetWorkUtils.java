/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection and reports back through two
 * channels: the status code is returned, while the UTF-8 response body or the caught exception is
 * stored in a ReferenceType holder. The Host variants let a caller reach a server by address while
 * naming the original host in a header. Every method returns -1 when it fails before a status is
 * read, and sets the body only for status 200.
 */
package com.duowan.supersdk.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkUtils {
    // 允许设置 Host 等受限请求头
    static {
        // As a JVM-wide property set when the class is first loaded, it is in place before any
        // method here opens a connection, and it stays set for the whole process.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    /**
     * Returns the HTTP status, or -1 if the URL is malformed or the connection fails before a
     * status arrives; a non-200 status is returned but also recorded as an exception in result,
     * with value left as it was. result may be null, in which case only the code is reported.
     */
    public static int httpGetRequest(String urlstring, ReferenceType<String> result, int timeOut) {
        int httpCode = -1;

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream responseBuffer = null;

        try {
            URL url = new URL(urlstring);
            conn = (HttpURLConnection) url.openConnection();

            // Every request here except httpPostHostRequest sends this referer.
            conn.setRequestProperty("referer", "http://referer.example");

            conn.setRequestMethod("GET");
            // Milliseconds, for connecting and for each read.
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);

            conn.connect();

            httpCode = conn.getResponseCode();
            // Throwing here routes non-200 statuses through the same catch block, so the caller
            // sees the code as the return value and the exception in result.exception.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络错误:" + httpCode);
            }

            inputStream = conn.getInputStream();
            responseBuffer = new ByteArrayOutputStream();
            byte[] tempbs = new byte[2048];
            int length = -1;
            // Reads in chunks of up to 2048 bytes until read reports end of stream; a 5000-byte
            // body might arrive as 2048, 2048 and 904 bytes.
            while ((length = inputStream.read(tempbs)) > 0) {
                responseBuffer.write(tempbs, 0, length);
            }
            // The whole body is decoded as UTF-8, whatever charset the server declares.
            String entity = new String(responseBuffer.toByteArray(), "UTF-8");

            if (result != null) {
                result.value = entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.exception = e;
            }
        } finally {
            // Cleanup order is input stream, then buffer, then connection; failures while closing
            // are only printed, so the status code is still returned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (responseBuffer != null) {
                try {
                    responseBuffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpCode;
    }

    /**
     * 使用host访问ip
     */
    public static int httpGetHostRequest(String urlstring, boolean needhost, String host, ReferenceType<String> result, int timeOut) {
        // Mirrors httpGetRequest step for step; only the optional Host header below differs, so
        // status, body and exception are reported the same way.
        int httpCode = -1;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream responseBuffer = null;

        try {
            URL url = new URL(urlstring);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("referer", "http://referer.example");
            // host is sent as the Host header, so callers pass the original host name here while
            // the URL points at an address. The header is skipped if needhost is false or host
            // is empty.
            if (needhost && !TextUtils.isEmpty(host)) {
                conn.setRequestProperty("Host", host);
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);

            conn.connect();

            httpCode = conn.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络错误:" + httpCode);
            }

            inputStream = conn.getInputStream();
            responseBuffer = new ByteArrayOutputStream();
            byte[] tempbs = new byte[2048];
            int length = -1;
            while ((length = inputStream.read(tempbs)) > 0) {
                responseBuffer.write(tempbs, 0, length);
            }
            String entity = new String(responseBuffer.toByteArray(), "UTF-8");

            if (result != null) {
                result.value = entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.exception = e;
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (responseBuffer != null) {
                try {
                    responseBuffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return httpCode;
    }

    /**
     * Sends body as a POST and returns the status under the same -1 and holder rules as
     * httpGetRequest. With a null body nothing is written and the method is never set to POST, so
     * HttpURLConnection sends its default GET instead.
     */
    public static int httpPostRequest(String urlstring, byte[] body, ReferenceType<String> result, int timeOut) {
        int httpCode = -1;
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream responseBuffer = null;

        try {
            URL url = new URL(urlstring);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("referer", "http://referer.example");
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // setDoOutput and setRequestMethod must come before getOutputStream, because that call
            // connects and request settings can no longer be changed afterwards.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(body);
                // Closing here finishes the body before the response code is read.
                outStream.close();
            }
            // When a body was written, getOutputStream has already connected, so this call has no
            // effect; with a null body it opens the connection.
            conn.connect();

            httpCode = conn.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络异常：" + httpCode);
            }

            inputStream = conn.getInputStream();
            responseBuffer = new ByteArrayOutputStream();
            byte[] tempbs = new byte[2048];
            int length = -1;
            while ((length = inputStream.read(tempbs)) > 0) {
                responseBuffer.write(tempbs, 0, length);
            }
            String entity = new String(responseBuffer.toByteArray(), "UTF-8");
            if (result != null) {
                result.value = entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.exception = e;
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (responseBuffer != null) {
                try {
                    responseBuffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return httpCode;
    }

    /**
     * 使用host访问ip
     */
    public static int httpPostHostRequest(String urlstring, byte[] body, boolean needhost, String host, ReferenceType<String> result, int timeOut) {
        // Works like httpPostRequest but sends no referer header, and adds the Host header under
        // the same needhost and non-empty host rule as httpGetHostRequest.
        int httpCode = -1;
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream responseBuffer = null;

        try {
            URL url = new URL(urlstring);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            // The header must be set here, before getOutputStream connects, or it could not be
            // added.
            if (needhost && !TextUtils.isEmpty(host)) {
                conn.setRequestProperty("Host", host);
            }
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(body);
                outStream.close();
            }
            conn.connect();

            // The status is read only after the body write and connect, so a failed write leaves
            // httpCode at -1.
            httpCode = conn.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络异常：" + httpCode);
            }

            inputStream = conn.getInputStream();
            responseBuffer = new ByteArrayOutputStream();
            byte[] tempbs = new byte[2048];
            int length = -1;
            while ((length = inputStream.read(tempbs)) > 0) {
                responseBuffer.write(tempbs, 0, length);
            }
            String entity = new String(responseBuffer.toByteArray(), "UTF-8");
            if (result != null) {
                result.value = entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.exception = e;
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (responseBuffer != null) {
                try {
                    responseBuffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return httpCode;
    }

}
