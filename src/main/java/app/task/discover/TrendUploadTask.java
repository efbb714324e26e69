/*
 * Builds a multipart/form-data POST by hand to add a trend: one text part per params entry, then
 * one "files" part per file streamed in 2048-byte chunks, then the closing boundary. A 200 reply
 * is read into body and parsed for code and msg. Whatever happens, activity.handler gets one
 * Message with what 0, arg1 the code and obj the msg, so code 0 and an empty msg reach it after
 * any network or parse failure.
 */
package app.task.discover;

import android.os.Message;

import com.pelnozo.tools.sharegroup.ui.discover.AddDiscoverActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpUtils;

public class TrendUploadTask implements Runnable {

    public final Map<String, Object> params;

    public final List<File> files;

    public final AddDiscoverActivity activity;

    public TrendUploadTask(AddDiscoverActivity activity, List<File> files, Map<String, Object> params) {
        this.activity = activity;
        this.files = files;
        this.params = params;
    }

    @Override
    public void run() {

        String urlString = "https://www.service.example/api/v1/addTrend";

        // Stays empty when the request fails, so the parsing below reports the failure.
        String body = "";

        HttpURLConnection conn = null;
        try {
            String NEWLINE = "\r\n";
            // The boundary is "=========" plus the current millis; every part opens with "--", the
            // boundary and CRLF.
            String PREFIX = "--",
                    BOUNDARY = String.format("=========%s", System.currentTimeMillis());

            // The address passes through HttpUtils.apiUrl before the connection opens.
            URL url = new URL(HttpUtils.apiUrl(urlString));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream os = new DataOutputStream(conn.getOutputStream());
            StringBuffer sb;
            // A null or empty map writes no text parts; each value goes in through append(Object),
            // so its toString is sent and a null value becomes "null".
            if (params != null && params.size() > 0) {
                Iterator<String> it = params.keySet().iterator();
                while (it.hasNext()) {
                    sb = new StringBuffer();
                    String key = it.next();
                    Object value = params.get(key);
                    sb.append(PREFIX).append(BOUNDARY).append(NEWLINE);// the part header ends with two line breaks before the value
                    sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(NEWLINE).append(NEWLINE);
                    sb.append(value).append(NEWLINE);
                    // getBytes() uses the platform default charset, UTF-8 on Android.
                    os.write(sb.toString().getBytes());
                }
            }

            // files must not be null; each entry is a File, opened by its path.
            for (int i = 0; i < files.size(); i++) {

                String path = files.get(i).getPath();
                // A missing file throws here; the outer catch then skips the rest of the request,
                // and the handler gets code 0.
                InputStream is = new FileInputStream(path);
                // The filename is the last path segment, e.g. ".../cache/a.jpg" gives "a.jpg".
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                String disposition = "Content-Disposition: form-data;name=\"files\";filename=\""
                        + fileName + "\"" + NEWLINE;
                StringBuilder header = new StringBuilder();
                header.append(PREFIX).append(BOUNDARY).append(NEWLINE);
                header.append(disposition);
                header.append("Content-Type:application/octet-stream").append(NEWLINE)
                        .append(NEWLINE);
                os.write(header.toString().getBytes());
                int len = 0;
                byte[] buffer = new byte[2048];
                try {
                    // read() returns -1 only at end of file, so every chunk, including a short
                    // last one, is copied with its real length.
                    while ((len = is.read(buffer)) > -1) {
                        os.write(buffer, 0, len);
                    }
                    // This CRLF ends the file part before the next boundary.
                    os.write(NEWLINE.getBytes());
                } finally {
                    is.close();
                }
            }
            sb = new StringBuffer();
            // The boundary followed by a trailing "--" closes the multipart body; the CRLF before it
            // ends the last part.
            sb.append(PREFIX).append(BOUNDARY)
                    .append(PREFIX).append(NEWLINE);
            os.write(sb.toString().getBytes());
            os.flush();
            os.close();
            sb = new StringBuffer();// collects the reply
            // Only a 200 reply is read; any other status leaves body empty, so parsing fails
            // below.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line reply is joined into one string
                    // before parsing.
                    sb.append(line);
                }
            }
            body = sb.toString();
        } catch (Exception e) {
            System.out.println("发送POST请求出现异常！" + e);
            e.printStackTrace();
        } finally {
            // Also closes the connection's streams when a write or read failed midway.
            if (conn != null) {
                conn.disconnect();
            }
        }

        // These defaults reach the handler unchanged when body is empty or lacks either field.
        int code = 0;

        String msg = "";

        try {
            JSONObject json = new JSONObject(body);

            code = json.getInt("code");

            msg = json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Sent from finally, so the activity hears back once per run even when parsing throws.
            Message message = new Message();
            message.arg1 = code;
            message.what = 0;
            message.obj = msg;
            activity.handler.sendMessage(message);
        }
    }
}
