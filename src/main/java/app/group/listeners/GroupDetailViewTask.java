/*
 * Listens to interstitial ad events for GroupDetailActivity. Once the ad has loaded, it is shown
 * at once and the time of showing is stored in the activity's preferences under "lastGroupshow".
 * Closing or opening the ad does nothing further.
 */
package app.group.listeners;

import com.google.android.gms.ads.AdListener;
import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

public class GroupDetailViewTask extends AdListener {
    public final GroupDetailActivity activity;

    public GroupDetailViewTask(GroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.interstitialAd.show();
        // commit() writes synchronously, so "lastGroupshow" holds the current epoch milliseconds
        // before onAdLoaded() returns.
        activity.preferences.edit().putLong("lastGroupshow", System.currentTimeMillis()).commit();
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdOpened() {

    }
}
