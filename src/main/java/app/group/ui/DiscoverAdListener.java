package app.group.ui;

import com.google.android.gms.ads.AdListener;

public class DiscoverAdListener extends AdListener {
    /**
     * Both overridden callbacks are empty, and the holder argument is not kept.
     */
    public DiscoverAdListener(DiscoverDetailAdapter holder) {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClicked() {
    }
}
