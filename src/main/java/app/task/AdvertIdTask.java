/*
 * Stores an advertising id under "advert_id" in the private "config" preferences, keeping the
 * earlier stored value, or a new random UUID, when the id cannot be read.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnozo.tools.sharegroup.ui.MainActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class AdvertIdTask implements Runnable {

    public final MainActivity activity;

    public AdvertIdTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferences preferences = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The random UUID is only the fallback when no id was stored before.
        String advertId = preferences.getString("advert_id", UUID.randomUUID().toString());

        try {
            advertId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success and failure alike, so the key is always written; commit() writes
            // at once and blocks this thread.
            preferences.edit().putString("advert_id", advertId).commit();
        }
    }
}
