/*
 * Sends the given params to the insertOrUpdateUser endpoint through HttpUtils.request and reads
 * code and msg from the JSON reply.
 */
package app.task;

import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import app.net.HttpUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUploadTask implements Runnable {

    public final Map params;

    public final BaseActivity activity;

    public UserUploadTask(BaseActivity activity, Map params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {

        String url = "https://www.service.example/api/v1/insertOrUpdateUser";

        byte[] response = HttpUtils.request(url, true, 6000, params);

        // A null response skips parsing; a reply lacking an integer code or a string msg raises
        // JSONException, which is only printed.
        if (response != null) {
            try {
                JSONObject json = new JSONObject(new String(response));

                json.getInt("code");

                json.getString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
