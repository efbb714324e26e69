/*
 * Posts a comment to the server on whichever thread runs it. run() gathers the constructor's
 * fields into a parameter map and passes it to HttpUtils.request. It then reads code and msg from
 * the JSON body into an ItemInfo.
 */
package app.group.tasks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

/**
 * Sends the addComment request and reports the code and msg through viewModel.commentResult.
 */
public class AddCommentTask implements Runnable {

    public final int groupId;
    public final String contributor;
    public final String userName;
    public final String comment;
    public final String userIcon;
    public final TrendViewModel viewModel;

    public AddCommentTask(TrendViewModel viewModel, int groupId, String contributor, String userName, String comment, String userIcon) {
        this.viewModel = viewModel;
        this.groupId = groupId;
        this.contributor = contributor;
        this.userName = userName;
        this.comment = comment;
        this.userIcon = userIcon;
    }

    @Override
    public void run() {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("contributor", contributor);
        params.put("userName", userName);
        params.put("comment", comment);
        params.put("userIcon", userIcon);
        byte[] response = HttpUtils.request("https://www.linkhub.example/api/v1/addComment?", true, 6000, params);
        // When the response is null, nothing is posted, so observers of commentResult hear nothing
        // about that attempt.
        if (response != null) {
            String body = new String(response);
            ItemInfo result = new ItemInfo();
            // These defaults survive a failed parse because the finally block posts whatever is
            // set. A body that is not JSON gives code 0 and "Server error", and {"code":1} alone
            // gives code 1 with "Server error".
            int code = 0;
            String msg = "Server error";
            try {
                JSONObject json = new JSONObject(body);
                code = json.getInt("code");
                msg = json.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                result.code = code;
                result.msg = msg;
                // postValue can be called from any thread, unlike setValue, and LiveData hands the
                // value to observers on the main thread.
                viewModel.commentResult.postValue(result);
            }
        }
    }
}
