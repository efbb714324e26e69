/*
 * Deletes one of a contributor's trends on the server and passes the server's reply to the view
 * model's actionResult as an ItemInfo.
 */
package app.group.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

public class DeleteTrendTask implements Runnable {
    public final TrendViewModel viewModel;
    public final String contributor;
    public final int trendId;

    public DeleteTrendTask(TrendViewModel viewModel, String contributor, int trendId) {
        this.viewModel = viewModel;
        this.contributor = contributor;
        this.trendId = trendId;
    }

    @Override
    public void run() {
        // Only the free-text contributor is URL-encoded; the int id needs no encoding.
        String url = "https://www.sample-host.example/api/v1/deleteMyTrend?contributor=" + HttpUtils.urlEncode(contributor) + "&id=" + trendId;
        byte[] response = HttpUtils.request(url, false, 6000, null);
        // A null response posts nothing, so observers of actionResult get no reply at all.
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
                // Runs even when parsing failed: a non-JSON body posts code 0 with "Server error",
                // and a missing msg keeps the parsed code with that default message.
                ItemInfo result = new ItemInfo();
                result.code = code;
                result.msg = message;
                viewModel.actionResult.postValue(result);
            }
        }
    }
}
