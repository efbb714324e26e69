/*
 * Fetches one group by its string id and publishes it to the owner as a Comment object. run
 * encodes the id into the query, reads the data object from the JSON reply, copies its fields into
 * a new Comment and posts it on owner.group.
 */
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

        String body;

        try {

            // A null response posts nothing, and a JSONException from the outer parse, from a
            // missing data object or from any required field skips the post, so no partly filled
            // group is ever posted.
            byte[] response = HttpUtils.request(apiUrl, false, 6000, null);
            if (response != null)
            {
                body = new String(response);

                JSONObject json = new JSONObject(body);
                JSONObject data = json.getJSONObject("data");

                Comment group = new Comment();

                // Each getInt or getString here throws if its key is missing, so all seven fields
                // must be present for the group to be published.
                group.id = data.getInt("id");
                group.name = data.getString("groupName");
                group.url = data.getString("groupLink");
                group.imageUrl = data.getString("groupIcon");
                group.category = data.getString("groupCategory");
                group.description = data.getString("groupDiscription");
                group.date = data.getString("createTime");

                // A missing city stays null and does not skip status; a missing or non-numeric
                // status still keeps city. The broad catch leaves status at its default.
                try{
                    group.location = data.optString("city", null);
                    group.status = data.getInt("status");
                }
                catch (Exception e){
                    // city and status are optional
                }

                owner.group.postValue(group);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
