package app.task.discover;

import com.pelnozo.tools.sharegroup.ui.discover.DiscoverDetailActvity;

/**
 * Ad callback where only d() acts: it calls the interstitial ad and records the time.
 */
public class DiscoverDetailCallback extends d.b.b.c.a.b_2 {

    public final DiscoverDetailActvity activity;

    public DiscoverDetailCallback(DiscoverDetailActvity activity) {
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

        // Stored in milliseconds since the epoch under "lastTrendshow".
        activity.preferences.edit().putLong("lastTrendshow", now).commit();
    }
}
