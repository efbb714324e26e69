/*
 * Builds a standard-size AdMob banner and adds it to the caller's container, which becomes visible
 * only after the banner reports a load. The static members are shared with AdLoadedListener: it
 * fills pendingAds, reuses adLoader to fetch more native ads, and reports each one through
 * AdCallback.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdBannerHelper {

    /**
     * Buffer of loaded native ads; AdLoadedListener appends each arrival and uses its size to
     * decide whether to request more.
     */
    public static List<UnifiedNativeAd> pendingAds=new ArrayList<>();

    public interface AdCallback{
        void onAdLoaded(UnifiedNativeAd ad);
    }

    public static AdLoader adLoader;

    public static void loadBanner(Context context, final ViewGroup adContainerView, String adUnitId) {
        // An empty or null adUnitId returns before any view is built or added.
        if(TextUtils.isEmpty(adUnitId)){
            return;
        }
        final AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container is shown only from this callback; onAdFailedToLoad(int) leaves its
                // visibility as it was.
                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        adView.loadAd(adRequest);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainerView.addView(adView, params);
    }

}
