package app.group.tasks;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

public class ShareGroupItemTask implements Runnable {

    public final TrendViewModel owner;
    public final Map params;

    public ShareGroupItemTask(TrendViewModel owner, Map map)
    {
        this.owner = owner;
        this.params = map;
    }

    public void run() {

        String str;

        byte[] result = HttpUtils.request("https://www.backend.example/api/v1/shareGroupItem", true, 6000, params);
        if (result != null)
        {
            str = new String(result);

            // Fallbacks for a body that fails part-way. No data object gives 0 with "Server
            // error". A ret of 1 with no msg gives 1 with "Server error".
            int code = 0;
            String msg = "Server error";

            // The result is read from the nested "data" object as "ret", not the top-level "code"
            // the other action tasks read.
            try {

                JSONObject object = new JSONObject(str);

                object = object.getJSONObject("data");

                code = object.getInt("ret");
                msg = object.getString("msg");

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            finally
            {
                //here build items of the result.
                ItemInfo item = new ItemInfo();

                item.index = code;
                item.label = msg;

                // Runs in finally, so any received body yields one dispatch, even if it is not
                // valid JSON.
                owner.actionResult.postValue(item);
            }
        }
    }
}
