package app.task;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.pelnozo.tools.sharegroup.ui.ShareDialogActivity;

/**
 * The rewarded ad's show callback: once the ad is closed, the dialog loads a fresh one.
 */
public class ShareDialogListener extends RewardedAdCallback {

    public final ShareDialogActivity activity;

    public ShareDialogListener(ShareDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardedAdClosed() {
        ShareDialogActivity.reloadRewardedAd(activity);
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
    }
}
