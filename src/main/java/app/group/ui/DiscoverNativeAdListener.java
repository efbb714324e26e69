/*
 * Receives a loaded native ad for a detail screen and stores it on the given
 * DiscoverDetailAdapter. It then shows the given TemplateView with default template styling and
 * fills it with that ad.
 */
package app.group.ui;

import android.view.View;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class DiscoverNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final DiscoverDetailAdapter adapter;
    public final TemplateView adView;

    public DiscoverNativeAdListener(DiscoverDetailAdapter adapter, TemplateView adView) {
        this.adapter = adapter;
        this.adView = adView;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        // The ad is stored on the adapter first, and the view is then filled from that stored
        // field.
        adapter.nativeAd = nativeAd;
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        adView.setVisibility(View.VISIBLE);
        adView.setStyles(styles);
        adView.setNativeAd(adapter.nativeAd);
    }
}
