/*
 * Downloads share and display settings from the backend and stores them in the private "config"
 * SharedPreferences file. run reads a data object holding two strings and twelve ints. Only after
 * every field has been read does it open an editor, write all fourteen values and apply them.
 * Nothing is reported to a view model.
 */
package app.group.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpUtils;

public class ShareConfigTask
        implements Runnable
{
    /**
     * Used only to open the "config" SharedPreferences.
     */
    public final Context context;

    public ShareConfigTask(TrendViewModel owner, Context context)
    {
        this.context = context;
    }

    public void run()
    {
        String apiUrl = "https://www.backend.example/api/v1/getShareConfig";

        String body;
        try {
            byte[] response = HttpUtils.request(apiUrl, false, 6000, null);
            if (response != null)
            {
                body = new String(response);

                // A missing data object, or any missing or non-integer field, throws before the
                // editor is opened, so a bad reply leaves every stored value as it was rather than
                // writing a partial set.
                JSONObject data = new JSONObject(body).getJSONObject("data");

                String share_img = data.getString("url");
                String share_text = data.getString("text");

                int trend_show = data.getInt("trend_show");
                int trend_time = data.getInt("trend_time");
                int group_show = data.getInt("group_show");
                int group_time = data.getInt("group_time");

                int home_limit = data.getInt("home_limit");
                int group_limit = data.getInt("group_limit");
                int trend_limit = data.getInt("trend_limit");
                int image_limit = data.getInt("image_limit");

                int preview_show = data.getInt("preview_show");
                int preview_inter_show = data.getInt("preview_inter_show");
                int preview_time = data.getInt("preview_time");
                int reward_time = data.getInt("reward_time");

                SharedPreferences prefs = context.getSharedPreferences(
                        "config", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();

                // The JSON url and text are stored under share_img and share_text, so the stored
                // key names differ from the JSON ones.
                editor.putString("share_img", share_img);
                editor.putString("share_text", share_text);

                editor.putInt("trend_show", trend_show);
                editor.putInt("trend_time", trend_time);
                editor.putInt("group_show", group_show);
                editor.putInt("group_time", group_time);

                editor.putInt("home_limit", home_limit);
                editor.putInt("group_limit", group_limit);
                editor.putInt("trend_limit", trend_limit);
                editor.putInt("image_limit", image_limit);

                // preview_show is stored under the key preview_b_show; readers must use that name,
                // not the JSON one.
                editor.putInt("preview_b_show", preview_show);
                editor.putInt("preview_inter_show", preview_inter_show);
                editor.putInt("preview_time", preview_time);
                editor.putInt("reward_time", reward_time);

                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously, so this run does not wait for the write.
                editor.apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
