/*
 * Requests that a contributor join a group and reports the server's answer on owner.actionResult.
 * run puts the numeric groupId and the URL-encoded contributor into the query, reads code and msg
 * from the JSON reply, and builds an ItemInfo from them.
 */
package app.group.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

public class JoinGroupTask
        implements Runnable {

    public final TrendViewModel owner;
    public final int groupId;
    public final String contributor;

    public JoinGroupTask(TrendViewModel owner, int groupId, String contributor)
    {
        this.owner = owner;
        this.groupId = groupId;
        this.contributor = contributor;
    }

    public void run() {

        String apiUrl = "https://www.backend.example/api/v1/joinGroupItem?groupId=" + groupId +
                "&contributor=" + HttpUtils.urlEncode(contributor);

        String body;

        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);
        // A null response returns silently without posting, unlike a malformed body, which still
        // posts the fallback result.
        if (response != null)
        {
            body = new String(response);

            // Fallbacks used if parsing fails: code 0 and "Server error". If code parses but msg
            // does not, the parsed code is kept alongside "Server error".
            int code = 0;
            String msg = "Server error";

            try {

                JSONObject json = new JSONObject(body);
                code = json.getInt("code");
                msg = json.getString("msg");

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            finally
            {
                // Built in finally so a parse failure still produces exactly one result, carrying
                // whatever code and msg were read before the failure.
                ItemInfo result = new ItemInfo();

                result.code = code;
                result.msg = msg;

                owner.actionResult.postValue(result);
            }
        }
    }
}
