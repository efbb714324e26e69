package app.group.tasks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

/**
 * Sends the addComment request and reports the code and msg through repo.commentResult.
 */
public class AddCommentTask implements Runnable {

    public final int groupId;
    public final String contributor;
    public final String userName;
    public final String comment;
    public final String userIcon;
    public final TrendViewModel repo;

    public AddCommentTask(TrendViewModel repo, int groupId, String contributor, String userName, String comment, String userIcon) {
        this.repo = repo;
        this.groupId = groupId;
        this.contributor = contributor;
        this.userName = userName;
        this.comment = comment;
        this.userIcon = userIcon;
    }

    @Override
    public void run() {
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("contributor", contributor);
        map.put("userName", userName);
        map.put("comment", comment);
        map.put("userIcon", userIcon);
        byte[] data = HttpUtils.request("https://www.linkhub.example/api/v1/addComment?", true, 6000, map);
        // A null response reports nothing, so observers of commentResult get no callback.
        if (data != null) {
            String resp = new String(data);
            ItemInfo info = new ItemInfo();
            int code = 0;
            String msg = "Server error";
            try {
                JSONObject json = new JSONObject(resp);
                code = json.getInt("code");
                msg = json.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                info.index = code;
                info.label = msg;
                repo.commentResult.postValue(info);
            }
        }
    }
}
