/*
 * Lists posts in a single-column feed and lets each row be shared, liked, reported or opened for
 * comments. Pages of posts come from TrendViewModel.trends, and the refreshing flag decides
 * whether a page replaces the current list after a pull-to-refresh or is appended after scrolling
 * to the end. Native ads load only when the trend_limit preference is above zero; they are handed
 * to the same adapter, and refreshItems is called after each change. Sharing and liking report to
 * the server through requestWithId and bump the local count right away.
 */
package com.pelnozo.tools.sharegroup.ui.discover;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.ReportActivity;

import app.group.ui.DiscoverFeedAdapter;
import app.model.DiscoverPost;
import app.task.discover.ImageDownloadThread;
import app.group.tasks.TrendViewModel;

import java.io.File;

/**
 * Feed of posts with pull-to-refresh, paging and native ads: onLikeClicked bumps likes,
 * onReportClicked opens the report screen, and onCommentClicked opens the detail screen with its
 * comment dialog.
 */
public class DiscoverFragment extends Fragment implements DiscoverFeedAdapter.DiscoverItemListener {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public DiscoverFeedAdapter adapter;
    public TrendViewModel viewModel;
    /**
     * Read from the "city" preference near the end of onCreateView, empty when unset, and passed
     * to every loadTrends call.
     */
    public String city;
    /**
     * A pull-to-refresh sets this true so the next page clears the list first, and a
     * scroll-triggered load sets it false so the page is appended. It starts false, so the first
     * page is appended to the empty list.
     */
    public boolean refreshing;
    public ImageView addBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed and
        // the next onCreateView registers a new one.
        viewModel.trends.observe(getViewLifecycleOwner(), posts -> {
            swipeRefresh.setRefreshing(false);
            if (refreshing) {
                adapter.posts.clear();
            }
            adapter.posts.addAll(posts);
            adapter.refreshItems();
        });
        // trend_limit defaults to 10, so ads load unless the stored value is zero or less.
        int trendLimit = getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("trend_limit", 10);
        if (trendLimit > 0) {
            viewModel.loadNativeAds(getContext(), "YOUR_DISCOVER_NATIVE_AD_UNIT_ID").observe(getViewLifecycleOwner(), nativeAds -> {
                adapter.nativeAds = nativeAds;
                adapter.refreshItems();

            });
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        addBtn = toolbar.findViewById(R.id.add_btn);
        addBtn.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AddDiscoverActivity.class);
            startActivity(intent);
        });
        toolbar.setTitle(R.string.app_name);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        adapter = new DiscoverFeedAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        // The refresh reads the city field at the moment of the pull.
        swipeRefresh.setOnRefreshListener(() -> {
            refreshing = true;
            viewModel.loadTrends(city, true);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public boolean isScrolling = false;
            public RecyclerView.LayoutManager layoutManager;
            public int lastVisibleItem;
            public int totalItemCount;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // Both dragging and settling count as scrolling.
                isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    layoutManager = recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                // Load the next page once the last item is visible while scrolling
                if (isScrolling && totalItemCount != lastVisibleItem) {
                    // With 15 items, the load fires when index 14 is the last one visible, and
                    // refreshing false makes the observer append the result.
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        refreshing = false;
                        viewModel.loadTrends(city, false);
                    }
                }
            }
        });

        city = getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("city", "");
        // The first load passes true, as a refresh does, while refreshing is still false, so its
        // posts are appended to the empty list.
        viewModel.loadTrends(city, true);
        return view;
    }

    @Override
    public void onShareClicked(DiscoverPost post) {
        // The share is counted on the server and locally before anything is sent, and
        // notifyDataSetChanged redraws every row to show the new count.
        viewModel.requestWithId("https://www.linkhub.example/api/v1/incrTrendShareTimesbyId", post.trendId);
        post.shareCount++;
        adapter.notifyDataSetChanged();
        // A post with no images goes as plain text to the single package set on the intent. If
        // that app is missing, ActivityNotFoundException is raised and ignored.
        if (post.images.size() == 0) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, post.content + "\nhttps://linkhub.example/invite");
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            // Below API 23 the permission is granted at install time.
            boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }
            if (granted) {
                // Only the first image is shared, and its cached copy is named by the last segment
                // of the URL, so …/p/b7.png becomes b7.png. An existing copy is shared directly;
                // otherwise ImageDownloadThread is started with this fragment, the URL and the
                // post text.
                String url = post.images.get(0).url;
                String[] parts = url.split("/");
                String filename = parts[parts.length - 1];
                File destFile = new File(getContext().getExternalCacheDir() + "/share", filename);
                if (destFile.exists()) {
                    shareImage(post.content, destFile.getAbsolutePath());
                } else {
                    new ImageDownloadThread(this, url, post.content).start();
                }
            } else {
                try {
                    // The request uses code 0, and any exception it raises is printed and then
                    // rethrown to the caller.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

            }

        }
    }

    /**
     * Shares a local file with text through the system chooser. FileProvider turns the path into a
     * content Uri under this app's provider authority, and getUriForFile throws
     * IllegalArgumentException if the file is outside the folders that provider declares. The
     * invite line is added to the text here.
     */
    public final void shareImage(String content, String filePath) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content + "\n" + "Click Link: https://linkhub.example/invite");
        Uri uri = FileProvider.getUriForFile(getContext(), "com.pelnozo.tools.sharegroup.provider", new File(filePath));
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(sendIntent,getString(R.string.app_name)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onLikeClicked(DiscoverPost post) {
        // This bumps the like count locally and on the server.
        viewModel.requestWithId("https://www.linkhub.example/api/v1/incrTrendLikeTimesbyId", post.trendId);
        post.likeCount++;
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onReportClicked(DiscoverPost post) {
        // This opens the report screen for the post.
        Intent intent = new Intent(getContext(), ReportActivity.class);
        intent.putExtra("trendId", post.trendId);
        startActivity(intent);
    }

    @Override
    public void onCommentClicked(DiscoverPost post) {
        // The post travels whole as "info" together with showComment true, so the detail screen
        // binds it without a fetch and opens the comment sheet straight away.
        Intent intent = new Intent(getContext(), DiscoverDetailActvity.class);
        intent.putExtra("info", post);
        intent.putExtra("showComment",true);
        getContext().startActivity(intent);

    }
}
