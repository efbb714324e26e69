/*
 * Shows a share prompt that lets the user share the app up to three times and, after a short
 * countdown, plays a rewarded ad. onCreate wires the views, starts loading the ad and starts a
 * once-per-second countdown on the handler, which shows the ad when the count reaches zero.
 * Tapping share stops that countdown, records the share on a new background thread and sends a
 * cached or downloaded image or a text message, falling back to a system chooser on any exception.
 * shareTimes, countdown and rewardedAd are shared between these callbacks and the lifecycle
 * methods.
 */
package com.pelnozo.tools.sharegroup.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pelnozo.tools.sharegroup.R;

import app.task.ShareDialogListener;
import app.group.tasks.IncrShareTimesTask;
import app.group.tasks.TrendViewModel;
import app.model.ItemInfo;

import java.io.File;

public class ShareDialogActivity extends BaseActivity {

    public TrendViewModel viewModel;
    public TextView timesTextView;
    /**
     * Shares left. Each tap on share_view lowers it, and the activity finishes when it reaches 0,
     * so three taps close it.
     */
    public int shareTimes = 3;
    public RewardedAd rewardedAd;
    public TextView shareAdTextView;
    /**
     * Seconds shown before the ad. onCreate replaces it with the reward_time preference.
     */
    public int countdown = 3;
    /**
     * Created on the main thread during construction, so its messages run there. Each message
     * shows the current value and reschedules itself one second later until it reads 0. With the
     * default 3, onCreate shows 3 and lowers the count to 2. The messages then show 2, 1 and 0
     * about one, two and three seconds in, and the third one shows the ad.
     */
    public Handler countdownHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            shareAdTextView.setText(getString(R.string.show_ads, countdown));
            if (countdown == 0) {
                showRewardedAd(ShareDialogActivity.this);
                return;
            } else {
                countdown--;
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_app);
        timesTextView = findViewById(R.id.times_tv);
        shareAdTextView = findViewById(R.id.share_ad_tv);
        countdown = preferences.getInt("reward_time", 3);
        shareAdTextView.setText(getString(R.string.show_ads, countdown));
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        viewModel.actionResult.observe(this, new Observer<ItemInfo>() {
            @Override
            public void onChanged(ItemInfo result) {
                // The result is not used here.
            }
        });
        findViewById(R.id.share_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Count the share in the background.
                new Thread(new IncrShareTimesTask(viewModel, advertId, 1)).start();
                // Lowered before the try, so a failed share still counts. The event name carries
                // the shares left, for example SHARE_TIMES_2 after the first tap.
                shareTimes--;
                try {
                    analytics.logEvent("SHARE_TIMES_" + shareTimes, null);
                    String shareImgUrl = preferences.getString("share_img", "");
                    String shareMessage = preferences.getString("share_text",
                            getString(R.string.share_msg));
                    if (!TextUtils.isEmpty(shareImgUrl)) {
                        if (hasStoragePermission()) {
                            //share file:
                            String[] parts = shareImgUrl.split("/");
                            // The file name is the last slash-separated part of the URL, so
                            // .../img/promo.png gives promo.png. That file is looked for in the
                            // share folder of the external cache.
                            String fileName = parts[parts.length - 1];
                            File shareImgFile = new File(getExternalCacheDir() + "/share", fileName);
                            if (shareImgFile.exists()) {
                                shareImage(shareMessage, shareImgFile.getAbsolutePath());
                            } else {
                                downloadAndShare(shareMessage, shareImgUrl);
                            }
                        } else {
                            // Without storage permission this tap shares nothing, yet it still
                            // uses up one of the shares.
                            requestStoragePermission();
                        }
                    } else {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The text-only share goes straight to one fixed package. When that app is
                        // missing, startActivity throws, and the exception falls through to the
                        // unrestricted chooser below.
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg) + "https://applink.example/invite");
                        startActivity(sendIntent);
                    }
                } catch (Exception e) {
                    // Any exception from the try lands here, not only a missing app, and the share
                    // is retried with the link message through a chooser.
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg_link) + "https://applink.example/invite");
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    } catch (ActivityNotFoundException e1) {
                        // No app can handle the share.
                    }
                } finally {
                    //No more times left to share.
                    if (shareTimes == 0) {
                        finish();
                    }
                }
                // Any tap on share stops the countdown, so the ad no longer appears on its own
                // after that.
                countdownHandler.removeMessages(0);
            }
        });
        findViewById(R.id.share_ad_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("CLICK_REWARD_AD_SHOW", null);
                showRewardedAd(ShareDialogActivity.this);
                // The dialog closes right after the show call, whether the ad played or only the
                // toast appeared.
                finish();
            }
        });
        // Loading starts before the first countdown message, so rewardedAd is already set when the
        // handler or the ad button reads it.
        loadRewardedAd();
        countdown--;
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }



    /**
     * The ad is shown only once it has loaded; otherwise only a toast appears.
     */
    public static void showRewardedAd(ShareDialogActivity activity) {
        // The field is read at call time, so this checks whichever ad loadRewardedAd created last.
        boolean loaded = activity.rewardedAd.isLoaded();
        if (loaded) {
            activity.rewardedAd.show(activity, new ShareDialogListener(activity));
        } else {
            Toast.makeText(activity, "Ads not init!", Toast.LENGTH_SHORT).show();
        }
    }

    public final void loadRewardedAd() {
        // Each call builds a new RewardedAd and replaces the field, dropping the earlier one. The
        // callbacks below only log analytics events.
        rewardedAd = new RewardedAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                analytics.logEvent("REWARD_AD_FAILED", null);
            }
            @Override
            public void onRewardedAdLoaded() {
                analytics.logEvent("REWARD_AD_Loaded", null);
            }
        };
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd.loadAd(adRequest, adLoadCallback);
    }

    /**
     * Delegates to loadRewardedAd on the given activity, which replaces that activity's current
     * ad.
     */
    public static void reloadRewardedAd(ShareDialogActivity activity) {
        activity.loadRewardedAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the remaining count on screen, for example when the user comes back from a
        // share target after a tap.
        timesTextView.setText(shareTimes + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed dialog shows no ad: the countdown ends with it.
        countdownHandler.removeMessages(0);
    }
}
