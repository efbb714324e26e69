package app.task.discover;

import com.google.android.gms.ads.AdListener;
import com.pelnozo.tools.sharegroup.ui.discover.ImagePreviewActivity;

/**
 * Ad callback where only onAdLoaded() acts: it calls the interstitial ad and records the time.
 */
public class ImagePreviewCallback extends AdListener {

    public final ImagePreviewActivity activity;

    public ImagePreviewCallback(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLoaded() {
        activity.interstitialAd.show();

        long now = System.currentTimeMillis();

        // Stored in milliseconds since the epoch under "lastPreviewshow".
        activity.preferences.edit().putLong("lastPreviewshow", now).commit();
    }
}
