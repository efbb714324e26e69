package app.task.discover;

import com.pelnozo.tools.sharegroup.ui.discover.ImagePreviewActivity;

/**
 * Ad callback where only d() acts: it calls the interstitial ad and records the time.
 */
public class ImagePreviewCallback extends d.b.b.c.a.b_2 {

    public final ImagePreviewActivity activity;

    public ImagePreviewCallback(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {

    }

    @Override
    public void e() {

    }

    @Override
    public void d() {
        activity.interstitialAd.a();

        long now = System.currentTimeMillis();

        // Stored in milliseconds since the epoch under "lastPreviewshow".
        activity.preferences.edit().putLong("lastPreviewshow", now).commit();
    }
}
