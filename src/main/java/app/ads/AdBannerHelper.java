package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import d.b.b.c.a.e;
import d.b.b.c.a.g;
import d.b.b.c.a.s.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Static state shared with AdLoadedListener, which buffers loaded ads in pendingAds and requests
 * more through adLoader.
 */
public class AdBannerHelper {

    public static List<h> pendingAds=new ArrayList<>();

    public interface AdCallback{
    }

    public static d.b.b.c.a.c_2 adLoader;

    public static void loadBanner(Context context, final ViewGroup adContainerView, String adUnitId) {
        // A null or empty ad unit id leaves the container untouched.
        if(TextUtils.isEmpty(adUnitId)){
            return;
        }
        final d.b.b.c.a.d_2 adRequest = new d.b.b.c.a.d_2.a_2().a();
        g adView = new g(context.getApplicationContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(e.l);
        adView.setAdListener(new d.b.b.c.a.b_2() {
            @Override
            public void d() {
                // The container is shown only from this callback; a(int) leaves its visibility as
                // it was.
                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int i) {
            }
        });
        adView.a(adRequest);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainerView.addView(adView, params);
    }

}
