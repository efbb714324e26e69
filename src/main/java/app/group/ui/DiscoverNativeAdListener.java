package app.group.ui;

import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;

import d.b.b.c.a.s.h;

public class DiscoverNativeAdListener implements h.a_2 {
    public final DiscoverDetailAdapter holder;
    public final TemplateView adView;

    public DiscoverNativeAdListener(DiscoverDetailAdapter holder, TemplateView adView) {
        this.holder = holder;
        this.adView = adView;
    }

    @Override
    public void a(h nativeAd) {
        // Stores the ad on DiscoverDetailAdapter, then shows the view with default styles and
        // binds the stored ad.
        holder.nativeAd = nativeAd;
        d.b.b.a.a.a_2 styles = new d.b.b.a.a.a_2();
        adView.setVisibility(View.VISIBLE);
        adView.setStyles(styles);
        adView.setNativeAd(holder.nativeAd);
    }
}
