/*
 * Receives the home header's native ad and caches it in HomeAdapter.nativeAd. Later header binds
 * in HomeAdapter attach that cached ad instead of starting another load. The TemplateView is made
 * visible, given default styling and filled with the ad.
 */
package app.group.ui;

import android.view.View;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class HeaderNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final HomeAdapter adapter;
    public final TemplateView adView;

    public HeaderNativeAdListener(HomeAdapter adapter, TemplateView adView) {
        this.adapter = adapter;
        this.adView = adView;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        adapter.nativeAd = nativeAd;
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        adView.setVisibility(View.VISIBLE);
        adView.setStyles(styles);
        adView.setNativeAd(adapter.nativeAd);
    }
}
