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

    /**
     * Reports one view of a group to the backend; nothing is passed back to the view model.
     */
    public void run() {

        String apiUrl = "https://www.backend.example/api/v1/incrViewTimesbyId?id=" + id;
        String str;

        try {

            byte[] result = HttpUtils.request(apiUrl, false, 6000, null);
            if (result != null) {
                str = new String(result);

                // A malformed body, or one missing code or msg, is logged and otherwise ignored.
                JSONObject object = new JSONObject(str);
                int code = object.getInt("code");
                String msg = object.getString("msg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
