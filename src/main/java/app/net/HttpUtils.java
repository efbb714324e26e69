/*
 * All traffic goes through request. It first passes the URL through apiUrl, then optionally writes
 * a form body, then reads the whole reply into memory. Every failure becomes a null return, so
 * callers only need to check for null. Nothing is shared between calls apart from the system
 * property, which is read again on every request.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP helper for the API tasks, which call it on their own worker threads. When the
 * system property "api.base" is set (e.g. http://127.0.0.1:8080), every URL whose path holds
 * /api/v1/ goes to that base instead of the host written in the code.
 */
public class HttpUtils {

    /**
     * GETs url, or POSTs params to it as a UTF-8 form, with timeoutMs as connect and read timeout.
     * Returns the body of a 200 answer, or null for any other status or an I/O failure.
     */
    public static byte[] request(String url, boolean post, int timeoutMs, Map<String, ?> params) {
        HttpURLConnection conn = null;
        try {
            // apiUrl runs first, so the "api.base" redirect applies to the form POSTs too.
            conn = (HttpURLConnection) new URL(apiUrl(url)).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            // When post is false, params is ignored and a plain GET is sent.
            if (post) {
                StringBuilder body = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, ?> entry : params.entrySet()) {
                        // An & is put only between pairs. Example: {trendId=101, comment=hi there}
                        // gives trendId=101&comment=hi+there, in HashMap iteration order. A null
                        // value is sent as the text "null" because of String.valueOf.
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(urlEncode(entry.getKey())).append('=')
                                .append(urlEncode(String.valueOf(entry.getValue())));
                    }
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.toString().getBytes("UTF-8"));
                os.close();
            }
            // For any status other than 200, the body is not read, so callers cannot tell a server
            // error from a network failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            // The reply is copied 2048 bytes at a time until read returns -1, so the body can be
            // of any length.
            while ((len = is.read(buffer)) > -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Form-encodes s in UTF-8, so spaces become + and other reserved characters become %XX. Java
     * always supports UTF-8, so the RuntimeException wrapper exists only to satisfy the checked
     * exception.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * url with its scheme and host replaced by the "api.base" property when that is set and the
     * path holds /api/v1/; otherwise url unchanged.
     */
    public static String apiUrl(String url) {
        String base = System.getProperty("api.base");
        int i = url.indexOf("/api/v1/");
        if (base == null || base.isEmpty() || i < 0) {
            return url;
        }
        return base + url.substring(i);
    }
}
