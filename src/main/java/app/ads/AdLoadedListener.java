package app.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Each loaded ad goes to the callback, then into the shared AdBannerHelper.pendingAds buffer.
 */
public final class AdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final AdBannerHelper.AdCallback callback;

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        callback.onAdLoaded(ad);
        AdBannerHelper.pendingAds.add(ad);
        // If the check fails, the loader counts as idle, so another request can still go out.
        boolean loading = AdBannerHelper.adLoader.isLoading();
        // Keep preloading until at least two ads are buffered
        if (!loading && AdBannerHelper.pendingAds.size() < 2) {
            AdBannerHelper.adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
    }

    public AdLoadedListener(AdBannerHelper.AdCallback callback) {
        this.callback=callback;
    }
}
