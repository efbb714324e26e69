package app.group.ui;

import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;

import d.b.b.c.a.s.h;

public class HeaderNativeAdListener implements h.a_2 {
    public final HomeAdapter adapter;
    public final TemplateView adView;

    public HeaderNativeAdListener(HomeAdapter adapter, TemplateView adView) {
        this.adapter = adapter;
        this.adView = adView;
    }

    @Override
    public void a(h nativeAd) {
        // Caching the ad on the adapter lets later header binds call setNativeAd instead of
        // starting a new load.
        adapter.nativeAd = nativeAd;
        d.b.b.a.a.a_2 styles = new d.b.b.a.a.a_2();
        adView.setVisibility(View.VISIBLE);
        adView.setStyles(styles);
        adView.setNativeAd(adapter.nativeAd);
    }
}
