/*
 * Sends the given params to the backend's insertOrUpdateUser endpoint through HttpUtils.request
 * and parses the JSON reply's code and msg, whose values are not kept.
 */
package app.share.net;

import com.pelnozo.tools.sharegroup.ui.mine.MineFragment;

import app.net.HttpUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUploadTask implements Runnable {

    public final Map params;

    public UserUploadTask(MineFragment fragment,Map params) {
        this.params=params;
    }

    @Override
    public void run() {
        try {
            byte[] response=HttpUtils.request("https://www.backend.example/api/v1/insertOrUpdateUser", true, 6000, params);
            // A null response skips parsing; malformed JSON or a missing code or msg only prints a
            // JSONException.
            if(response!=null){
                try {
                    JSONObject jsonObject=new JSONObject(new String(response));
                    jsonObject.getInt("code");
                    jsonObject.getString("msg");
                } catch (JSONException exception){
                    exception.printStackTrace();
                }
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
    }
}
