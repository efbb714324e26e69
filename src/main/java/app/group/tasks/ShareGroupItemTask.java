/*
 * Submits a group for sharing using the caller's params map and reports the reply on
 * owner.actionResult as an ItemInfo.
 */
package app.group.tasks;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

public class ShareGroupItemTask implements Runnable {

    public final TrendViewModel owner;
    public final Map params;

    public ShareGroupItemTask(TrendViewModel owner, Map params)
    {
        this.owner = owner;
        this.params = params;
    }

    public void run() {

        String body;

        // Unlike the other tasks, it passes true and the params map to HttpUtils.request, and the
        // URL has no query string.
        byte[] response = HttpUtils.request("https://www.backend.example/api/v1/shareGroupItem", true, 6000, params);
        if (response != null)
        {
            body = new String(response);

            int code = 0;
            String msg = "Server error";

            try {

                JSONObject data = new JSONObject(body).getJSONObject("data");

                // Here the result code comes from data.ret and msg from data.msg, not from a
                // top-level code and msg; a missing data object keeps both fallbacks.
                code = data.getInt("ret");
                msg = data.getString("msg");

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            finally
            {
                ItemInfo result = new ItemInfo();

                result.code = code;
                result.msg = msg;

                owner.actionResult.postValue(result);
            }
        }
    }
}
