package app.task.discover;

import com.google.android.gms.ads.AdListener;
import com.pelnozo.tools.sharegroup.ui.discover.DiscoverDetailActvity;

/**
 * Ad callback where only onAdLoaded() acts: it calls the interstitial ad and records the time.
 */
public class DiscoverDetailCallback extends AdListener {

    public final DiscoverDetailActvity activity;

    public DiscoverDetailCallback(DiscoverDetailActvity activity) {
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

        // Stored in milliseconds since the epoch under "lastTrendshow".
        activity.preferences.edit().putLong("lastTrendshow", now).commit();
    }
}
