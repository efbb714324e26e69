/*
 * Pages full screen through a post's media, starting at the "index" extra, and offers download and
 * share for the page on view. PreviewPagerAdapter builds each page on demand: type 2 entries
 * become a VideoView with playback controls, and every other type becomes a SimpleDraweeView image
 * fitted to the screen. The post must arrive as the "info" extra, because the adapter is built
 * from its image list. onCreate also loads a banner ad and an interstitial ad, depending on
 * preference values.
 */
package com.pelnozo.tools.sharegroup.ui.discover;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import app.model.DiscoverPost;
import app.task.discover.ImagePreviewCallback;
import app.task.discover.VideoCompletionListener;
import app.task.discover.VideoErrorListener;
import app.task.discover.VideoPreparedListener;
import app.group.tasks.TrendViewModel;
import app.ads.AdBannerHelper;

import java.io.File;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager viewPager;

    /**
     * Creates page views lazily and uses each view as its own key. instantiateItem adds the view
     * to the container and returns it, isViewFromObject compares by identity, and destroyItem
     * removes the view again.
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        public Context context;
        public List<DiscoverPost.PostImage> images;

        @Override
        public int getCount() {
            return images.size();
        }

        public PreviewPagerAdapter(Context context, List<DiscoverPost.PostImage> images) {
            this.context = context;

            this.images = images;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            DiscoverPost.PostImage image = images.get(position);
            // Type 2 marks a video. The VideoView sits in a FrameLayout, centred vertically at its
            // natural height, and each of its three listener objects is given this adapter.
            if (image.type == 2) {
                view = new FrameLayout(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                VideoView videoView = new VideoView(context);
                videoView.setMediaController(new MediaController(context));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                videoView.setLayoutParams(layoutParams);
                videoView.setVideoPath(image.url);
                videoView.setOnPreparedListener(new VideoPreparedListener(this,videoView));
                videoView.setOnCompletionListener(new VideoCompletionListener(this));
                videoView.setOnErrorListener(new VideoErrorListener(this));
                ((FrameLayout) view).addView(videoView);
            } else {

                view = new SimpleDraweeView(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                GenericDraweeHierarchy hierarchy = ((SimpleDraweeView) view).getHierarchy();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                ((SimpleDraweeView) view).setImageURI(image.url);
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * The starting page comes from "index" and is 0 when that extra is absent; ViewPager clamps a
     * value outside the list to the nearest valid page.
     */
    public int currentIndex;
    public DiscoverPost post;
    public TrendViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        viewPager = findViewById(R.id.viewPager);
        post = (DiscoverPost) getIntent().getSerializableExtra("info");
        currentIndex = getIntent().getIntExtra("index", 0);
        // The "info" extra is required, because post.images is read here.
        viewPager.setAdapter(new PreviewPagerAdapter(this, post.images));
        viewPager.setCurrentItem(currentIndex);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.download_btn).setOnClickListener(this);

        // The banner needs preview_b_show to be exactly 1. The interstitial needs only a nonzero
        // preview_inter_show and at least preview_time seconds since lastPreviewshow; for example,
        // preview_time 120 means 120000 ms.
        int adBannerShow = preferences.getInt("preview_b_show",0);
        if(adBannerShow==1){
            AdBannerHelper.loadBanner(this,findViewById(R.id.ad_view),"YOUR_PREVIEW_BANNER_AD_UNIT_ID");
        }
        int autoShow = preferences.getInt("preview_inter_show",0);
        int autoTime = preferences.getInt("preview_time",0);
        long lastTime = preferences.getLong("lastPreviewshow",0);
        if(!TextUtils.isEmpty("YOUR_PREVIEW_INTERSTITIAL_AD_UNIT_ID")&&autoShow!=0){
            if(System.currentTimeMillis()-lastTime>=autoTime*1000){
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("YOUR_PREVIEW_INTERSTITIAL_AD_UNIT_ID");
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialAd.setAdListener(new ImagePreviewCallback(this));
            }
        }
    }

    public InterstitialAd interstitialAd;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.download_btn: {
                // Downloads act on the page currently shown, not on the starting index. The last
                // URL segment serves both as the notification title and as the file name in the
                // public Downloads folder. DownloadManager runs the transfer in the background and
                // notifies when it completes, so the toast only means the request was queued.
                String url = post.images.get(viewPager.getCurrentItem()).url;
                String[] parts = url.split("/");
                String filename = parts[parts.length - 1];
                DownloadManager downloadManager;
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(filename);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Toast.makeText(this, "Start downloading...", Toast.LENGTH_SHORT).show();
                downloadManager.enqueue(request);
            }
            break;
            case R.id.share_btn: {
                String url = post.images.get(viewPager.getCurrentItem()).url;
                // The share is reported to the server before the permission check, so it is
                // counted even when the tap only leads to a permission request. No local counter
                // is bumped here.
                viewModel.requestWithId("https://www.linkhub.example/api/v1/incrTrendShareTimesbyId", post.trendId);
                if (hasStoragePermission()) {
                    String[] parts = url.split("/");
                    String filename = parts[parts.length - 1];
                    // A copy already in the share cache folder is reused; otherwise the file is
                    // downloaded before sharing.
                    File destFile = new File(getExternalCacheDir() + "/share", filename);
                    if (destFile.exists()) {
                        shareImage(post.content + getString(R.string.share_trend_link), destFile.getAbsolutePath());
                    } else {
                        downloadAndShare(post.content + getString(R.string.share_trend_link), url);
                    }
                } else {
                    requestStoragePermission();
                }
            }
            break;
        }
    }
}
