/*
 * Posts one comment on a trend as a form request and reports the outcome through
 * viewModel.commentResult. HttpUtils blocks, so run must be called on a worker thread. postValue
 * then delivers the ItemInfo to observers on the main thread. When no response comes back, nothing
 * is posted, and observers see no change.
 */
package app.group.tasks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

public class AddTrendCommentTask implements Runnable {
    public final TrendViewModel viewModel;
    public final int trendId;
    public final String contributor;
    public final String familyName;
    public final String comment;
    public final String photoUrl;

    public AddTrendCommentTask(TrendViewModel viewModel, int trendId, String contributor,  String familyName, String comment, String photoUrl) {
        this.viewModel = viewModel;
        this.trendId = trendId;
        this.contributor = contributor;
        this.familyName = familyName;
        this.comment = comment;
        this.photoUrl = photoUrl;
    }

    @Override
    public void run() {
        // The map keys are the form field names. HttpUtils sends trendId as its decimal text.
        Map<String, Object> params = new HashMap<>();
        params.put("trendId", trendId);
        params.put("contributor", contributor);
        params.put("familyName", familyName);
        params.put("comment", comment);
        params.put("photoUrl", photoUrl);
        // The POST uses 6000 ms as both connect and read timeout. A non-200 status or an I/O
        // failure gives null here.
        byte[] response = HttpUtils.request("https://www.sample-host.example/api/v1/addTrendComment?", true, 6000, params);
        if (response != null) {
            String body = new String(response);
            // These defaults hold whatever parsing did not replace. A body of "<html>" stays 0
            // "Server error". For {"code":2} without msg, getInt has already set 2 when getString
            // throws, so the result is 2 "Server error".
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
                viewModel.commentResult.postValue(result);
            }
        }
    }
}
