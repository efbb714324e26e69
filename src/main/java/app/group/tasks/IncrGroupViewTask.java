/*
 * Tells the backend to count one more view of a group, identified by its numeric id; the reply is
 * parsed, but its result is neither stored nor reported.
 */
package app.group.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpUtils;

public class IncrGroupViewTask implements Runnable {

    public final int id;

    public IncrGroupViewTask(TrendViewModel owner, int id)
    {
        this.id = id;
    }

    public void run() {

        String apiUrl = "https://www.backend.example/api/v1/incrViewTimesbyId?id=" + id;
        String body;

        try {

            byte[] response = HttpUtils.request(apiUrl, false, 6000, null);
            if (response != null) {
                body = new String(response);

                // The getInt and getString calls only check that code and msg exist; a missing key
                // lands in the catch and is printed.
                JSONObject json = new JSONObject(body);
                json.getInt("code");
                json.getString("msg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
