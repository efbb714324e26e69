/*
 * Asks the backend to delete one item for a contributor, then reports the server's reply to the
 * owning view model. run puts the URL-encoded contributor and the numeric id into the query,
 * fetches it through HttpUtils, reads code and msg from the JSON body and posts them as an
 * ItemInfo on owner.actionResult.
 */
package app.group.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemInfo;
import app.net.HttpUtils;

public class DeleteItemTask
        implements Runnable  {

    public final TrendViewModel owner;
    public final String contributor;
    public final int id;

    public DeleteItemTask(TrendViewModel owner,String contributor, int id)
    {
        this.owner = owner;
        this.contributor = contributor;
        this.id = id;
    }

    public void run() {

        String apiUrl = "https://www.backend.example/api/v1/del?contributor="
                + HttpUtils.urlEncode(contributor)
                + "&id="
                + id;

        String body;

        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);
        // A null response ends the run with nothing posted, so the owner gets no result for that
        // request.
        if (response != null)
        {
            body = new String(response);

            // Fallbacks for a body that fails to parse: code 0 and "Server error". If code parses
            // but msg is missing, the parsed code is paired with "Server error".
            int code = 0;
            String msg = "Server error";

            try {

                JSONObject json = new JSONObject(body);
                code = json.getInt("code");
                msg = json.getString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not parsing threw a JSONException, so every non-null response
                // yields exactly one posted result.
                ItemInfo result = new ItemInfo();

                result.code = code;
                result.msg = msg;

                owner.actionResult.postValue(result);
            }
        }
    }
}
