/*
 * Ad listener whose constructor ignores its adapter argument and whose load and click callbacks do
 * nothing.
 */
package app.group.ui;

import com.google.android.gms.ads.AdListener;

public class DiscoverAdListener extends AdListener {
    public DiscoverAdListener(DiscoverDetailAdapter adapter) {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClicked() {
    }
}
