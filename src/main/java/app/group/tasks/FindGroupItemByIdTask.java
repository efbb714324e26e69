package app.group.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Comment;
import app.net.HttpUtils;

public class FindGroupItemByIdTask implements Runnable {

    public final TrendViewModel owner;
    public final String id;

    public FindGroupItemByIdTask(TrendViewModel owner, String id)
    {
        this.owner = owner;
        this.id = id;
    }

    public void run() {

        String apiUrl = "https://www.backend.example/api/v1/findGroupItemById?id=" + HttpUtils.urlEncode(id);

        String str;

        try {

            byte[] result = HttpUtils.request(apiUrl, false, 6000, null);
            if (result != null)
            {
                str = new String(result);

                JSONObject object = new JSONObject(str);
                // Any missing required field throws before dispatch and is only logged, so no
                // partial Comment is ever published.
                JSONObject data = object.getJSONObject("data");

                Comment comment = new Comment();

                comment.id = data.getInt("id");
                comment.name = data.getString("groupName");
                comment.url = data.getString("groupLink");
                comment.imageUrl = data.getString("groupIcon");
                comment.category = data.getString("groupCategory");
                comment.description = data.getString("groupDiscription");
                comment.date = data.getString("createTime");

                // A missing city stays null and does not skip status; a missing or non-numeric
                // status still keeps city. The broad catch leaves status at its default.
                try{
                    comment.location = data.optString("city", null);
                    comment.status = data.getInt("status");
                }
                catch (Exception e){
                    // city and status are optional
                }

                owner.group.postValue(comment);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
