/*
 * Ad listener whose constructor ignores the adapter and whose callbacks are empty.
 */
package app.group.ui;

import com.google.android.gms.ads.AdListener;

public class HomeAdListener extends AdListener {
    public HomeAdListener(HomeAdapter homeAdapter) {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClicked() {
    }
}
