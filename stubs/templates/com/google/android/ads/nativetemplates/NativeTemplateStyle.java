// Stand-in for the native-ads templates module (com.google.android.ads.nativetemplates), which is
// published nowhere: only the members this app calls. The app always uses the default style.
package com.google.android.ads.nativetemplates;

/**
 * Holds no style values; its builder has no setters.
 */
public class NativeTemplateStyle {

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
