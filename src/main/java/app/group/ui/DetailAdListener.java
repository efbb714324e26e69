/*
 * Ad listener given to the group detail ad loader; its callbacks take no action.
 */
package app.group.ui;

import com.google.android.gms.ads.AdListener;

public class DetailAdListener extends AdListener {
    public DetailAdListener(GroupDetailAdapter adapter) {

    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClicked() {
    }
}
