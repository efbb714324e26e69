// Stand-in for the native-ads templates module (com.google.android.ads.nativetemplates), which is
// published nowhere: a plain ad view that shows the native ad's headline, or nothing.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Shows only the headline in one TextView; styles are stored but never applied, unlike the real
 * templates.
 */
public class TemplateView extends FrameLayout {
    private final TextView headlineView;
    private NativeTemplateStyle styles;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headlineView = new TextView(context);
        addView(headlineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        headlineView.setText(nativeAd != null ? nativeAd.getHeadline() : null);
    }
}
