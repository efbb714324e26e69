/*
 * Receives a loaded native ad for GroupDetailAdapter. It stores the ad in the adapter's nativeAd,
 * then shows it with default template styles in the TemplateView it was built with.
 */
package app.group.ui;

import android.view.View;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final GroupDetailAdapter detailAdapter;
    public final TemplateView adView;

    public NativeAdLoadedListener(GroupDetailAdapter adapter, TemplateView adView) {
        this.detailAdapter = adapter;
        this.adView = adView;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        // Storing the ad first means the adapter's next header bind shows it instead of starting
        // another load.
        detailAdapter.nativeAd = ad;
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        adView.setVisibility(View.VISIBLE);
        adView.setStyles(styles);
        adView.setNativeAd(detailAdapter.nativeAd);
    }
}
