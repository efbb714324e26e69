/*
 * Sends a trend's edited fields to the server and passes the server's reply to the view model's
 * actionResult as an ItemInfo.
 */
package app.group.tasks;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

public class UpdateTrendTask implements Runnable {
    public final TrendViewModel viewModel;
    /**
     * A raw Map sent as the request parameters, with the second request argument true where the
     * lookup tasks pass false.
     */
    public final Map params;

    public UpdateTrendTask(TrendViewModel viewModel, Map params) {
        this.viewModel = viewModel;
        this.params = params;
    }

    @Override
    public void run() {
        byte[] response = HttpUtils.request("https://www.sample-host.example/api/v1/updateMyTrend", true, 6000, params);
        if (response != null) {
            String body = new String(response);
            int code = 0;
            String message = "Server error";
            try {
                JSONObject jsonObject = new JSONObject(body);
                code = jsonObject.getInt("code");
                message = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                ItemInfo result = new ItemInfo();
                result.code = code;
                result.msg = message;
                viewModel.actionResult.postValue(result);
            }
        }
    }
}
