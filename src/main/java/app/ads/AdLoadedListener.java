/*
 * Passes each loaded native ad to its AdCallback, buffers it in AdBannerHelper.pendingAds, then
 * may request more.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final AdBannerHelper.AdCallback callback;

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        callback.onAdLoaded(ad);
        AdBannerHelper.pendingAds.add(ad);
        // Keep preloading until at least two ads are buffered
        if (!AdBannerHelper.adLoader.isLoading() && AdBannerHelper.pendingAds.size() < 2) {
            AdBannerHelper.adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
    }

    public AdLoadedListener(AdBannerHelper.AdCallback callback) {
        this.callback=callback;
    }
}
