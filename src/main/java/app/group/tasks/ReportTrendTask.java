/*
 * Reports a trend with a reason and publishes the backend's answer as an ItemInfo on
 * owner.actionResult. It follows the same steps as ReportGroupTask but calls trendReport with a
 * trendId.
 */
package app.group.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

public class ReportTrendTask implements Runnable {
    public final TrendViewModel owner;
    public final String reason;
    public final int trendId;

    public ReportTrendTask(TrendViewModel owner, String reason, int trendId)
    {
        this.owner = owner;
        this.reason = reason;
        this.trendId = trendId;
    }

    public void run()
    {
        String apiUrl = "https://www.backend.example/api/v1/trendReport?reason="
                + HttpUtils.urlEncode(reason)
                + "&trendId="
                + trendId;

        String body;

        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);
        if (response != null)
        {
            body = new String(response);

            // If the JSON cannot be parsed, the posted result is code 0 with "Server error"; if
            // only msg is absent, the parsed code is kept.
            int code = 0;
            String msg = "Server error";

            try {

                JSONObject json = new JSONObject(body);
                code = json.getInt("code");
                msg = json.getString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // finally posts exactly once whenever a response arrived, including after a
                // JSONException.
                ItemInfo result = new ItemInfo();

                result.code = code;
                result.msg = msg;

                owner.actionResult.postValue(result);
            }
        }
    }
}
