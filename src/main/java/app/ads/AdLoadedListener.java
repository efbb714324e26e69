package app.ads;

import android.os.RemoteException;

import b.w.z;

import d.b.b.c.a.s.h;
import app.group.tasks.AdResultHandler;

/**
 * Each loaded ad goes to the callback, then into the shared AdBannerHelper.pendingAds buffer.
 */
public final class AdLoadedListener implements h.a_2 {
    public final AdBannerHelper.AdCallback callback;

    @Override
    public void a(h ad) {
        ((AdResultHandler) callback).onAdLoaded(ad);
        AdBannerHelper.pendingAds.add(ad);
        boolean loading;
        try {
            loading = AdBannerHelper.adLoader.b_4.v();
        } catch (RemoteException e) {
            z.d("Failed to check if ad is loading.", e);
            // If the check fails, the loader counts as idle, so another request can still go out.
            loading = false;
        }
        // Keep preloading until at least two ads are buffered
        if (!loading && AdBannerHelper.pendingAds.size() < 2) {
            AdBannerHelper.adLoader.a(new d.b.b.c.a.d_2.a_2().a(), 5);
        }
    }

    public AdLoadedListener(AdBannerHelper.AdCallback callback) {
        this.callback=callback;
    }
}
