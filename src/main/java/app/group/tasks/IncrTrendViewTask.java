/*
 * Reports one more view of a trend, by its numeric id, to the backend; nothing is posted back to
 * the owner.
 */
package app.group.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpUtils;

public class IncrTrendViewTask implements Runnable {

    public final int trendId;

    public IncrTrendViewTask(TrendViewModel owner, int trendId)
    {
        this.trendId = trendId;
    }

    public void run() {

        String apiUrl = "https://www.backend.example/api/v1/incrTrendViewTimesbyId?id="
                + trendId;

        String body;

        try {

            byte[] response = HttpUtils.request(apiUrl, false, 6000, null);
            if (response != null)
            {
                body = new String(response);

                // code and msg are read only to check the reply: either key missing throws a
                // JSONException, which is printed and otherwise ignored.
                JSONObject json = new JSONObject(body);
                json.getInt("code");
                json.getString("msg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
