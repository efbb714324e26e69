/*
 * Shows one discover post with its comment list and its share, like, comment and add buttons. The
 * post arrives either whole as the serializable "info" extra or by number as the "id" extra. In
 * the second case a background FindTrendTask fetches it and the viewModel.trend observer binds it.
 * bindTrend fills the counters, wires the buttons and installs a new DiscoverDetailAdapter.
 * Comment pages then arrive through viewModel.comments, where the refreshing flag decides whether
 * a page replaces or extends the adapter's list. Posting a comment runs AddTrendCommentTask on a
 * thread, and its result returns through viewModel.commentResult, which triggers a full reload.
 */
package com.pelnozo.tools.sharegroup.ui.discover;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;
import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;
import com.pelnozo.tools.sharegroup.ui.group.ReportActivity;

import app.group.ui.DiscoverDetailAdapter;
import app.model.DiscoverPost;
import app.task.discover.DiscoverDetailCallback;
import app.group.tasks.AddTrendCommentTask;
import app.group.tasks.FindTrendTask;
import app.group.tasks.IncrTrendViewTask;
import app.group.tasks.TrendViewModel;

import java.io.File;

public class DiscoverDetailActvity extends BaseActivity implements View.OnClickListener {
    public DiscoverPost post;
    public DiscoverDetailAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Holds the value of the "id" extra, or -1 when that extra is absent; -1 also keeps onCreate
     * from starting the fetch.
     */
    public int trendId;
    public TextView shareTv;
    public TextView likeTv;
    public TextView msgTv;
    public TextView addTv;
    public TrendViewModel viewModel;
    /**
     * True when the caller sets the "showComment" extra, which asks for the comment sheet to open
     * as soon as the screen is created.
     */
    public boolean showComment;
    /**
     * Built on first use by showCommentDialog and then kept, so later opens reuse the same sheet
     * and the same EditText, along with whatever text it still holds.
     */
    public BottomSheetDialog commentDialog;
    public EditText commentEdit;
    /**
     * Read by the comments observer: true replaces the adapter's list with the new page, and false
     * appends the page to it. Pull-to-refresh and a successful comment set it true, and reaching
     * the end of the list sets it false.
     */
    public boolean refreshing;

    /**
     * Does nothing until post is set. When both "info" and "id" are given it runs twice, once
     * from onCreate and once from the trend observer. Each run starts another view-count task and
     * replaces the adapter.
     */
    public final void bindTrend() {
        if (post != null) {
            new Thread(new IncrTrendViewTask(viewModel, post.trendId)).start();
            likeTv.setText(post.likeCount + "");
            shareTv.setText(post.shareCount + "");
            msgTv.setText(post.commentCount + "");
            findViewById(R.id.share_btn).setOnClickListener(this);
            findViewById(R.id.like_btn).setOnClickListener(this);
            findViewById(R.id.msg_btn).setOnClickListener(this);
            findViewById(R.id.add_btn).setOnClickListener(this);
            adapter = new DiscoverDetailAdapter(this, post);
            recyclerView.setAdapter(adapter);
            // The first page is requested with true, but refreshing is still false on the first
            // bind, so the observer appends it to the list the new adapter starts with.
            viewModel.loadTrendComments(post.trendId, true);
        }

    }

    /**
     * A new ad object replaces this field each time onClick decides to load one, and the
     * DiscoverDetailCallback listener is given this activity.
     */
    public InterstitialAd interstitialAd;


    /**
     * Opens a bottom sheet for writing a comment. The sheet is inflated and wired only on the
     * first call, and later calls just show it again.
     */
    public final void showCommentDialog() {
        if (commentDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_comment_discover_layout, null);
            commentDialog = new BottomSheetDialog(this);

            TextView sendButton;

            commentEdit = view.findViewById(R.id.comment_edittext);
            sendButton = view.findViewById(R.id.send_btn);
            sendButton.setOnClickListener(v -> {
                String content = commentEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    // The sender's name and icon come from the "config" preferences. An empty
                    // userName leads to showLoginDialog instead of posting.
                    SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
                    String userName = preferences.getString("userName", "");
                    String avatar = preferences.getString("userIcon", "");
                    if (TextUtils.isEmpty(userName)) {
                        showLoginDialog();
                    } else {
                        // The result comes back through viewModel.commentResult, which onCreate
                        // observes. Opened by id, the post may not be fetched yet; trendId names it.
                        new Thread(new AddTrendCommentTask(viewModel, post == null ? trendId : post.trendId, advertId, userName, content, avatar)).start();
                    }
                } else {
                    Toast.makeText(DiscoverDetailActvity.this, "Comment cannot be empty!", Toast.LENGTH_SHORT).show();
                }
                // The sheet closes after every tap on send, whether the comment was posted, was
                // empty, or was stopped by the name check.
                commentDialog.dismiss();
            });
            commentDialog.setContentView(view);
        }
        commentDialog.show();
    }

    @Override
    public void onClick(View v) {
        // trend_show turns the interstitial on when it is nonzero. trend_time is a gap in seconds
        // that is multiplied by 1000 to compare with the milliseconds since lastTrendshow; for
        // example, trend_time 60 needs at least 60000 ms since the stored time.
        int autoShow = preferences.getInt("trend_show", 0);

        int autoTime = preferences.getInt("trend_time", 0);
        long lastTime = preferences.getLong("lastTrendshow", 0);
        // Load an interstitial ad when enabled and the minimum interval has passed
        if (!TextUtils.isEmpty("YOUR_TREND_INTERSTITIAL_AD_UNIT_ID") && autoShow != 0) {
            // This check runs on every click, before the post check, so a click can load an
            // ad even when no post is bound.
            if (System.currentTimeMillis() - lastTime >= autoTime * 1000) {
                // loadAd only starts the request, and nothing in this method shows the ad.
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("YOUR_TREND_INTERSTITIAL_AD_UNIT_ID");
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialAd.setAdListener(new DiscoverDetailCallback(this));
            }
        }

        // Every case below reads post, so button clicks do nothing until a post is bound.
        if (post == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.add_btn:
                Intent intent = new Intent(this, AddDiscoverActivity.class);
                startActivity(intent);
                break;

            // The group id is passed as a string under "id", so groupId 42 becomes "42".
            case R.id.join_btn:
                intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra("id", post.groupId + "");
                startActivity(intent);
                break;
            case R.id.msg_btn: {
                showCommentDialog();

            }
            break;
            // The like is sent to the server and counted locally at once, without waiting for a
            // reply, so the label moves on every tap.
            case R.id.like_btn:
                viewModel.requestWithId("https://www.linkhub.example/api/v1/incrTrendLikeTimesbyId", post.trendId);
                post.likeCount++;
                likeTv.setText(post.likeCount + "");
                break;
            case R.id.share_btn: {
                viewModel.requestWithId("https://www.linkhub.example/api/v1/incrTrendShareTimesbyId", post.trendId);
                post.shareCount++;
                shareTv.setText(post.shareCount + "");
                // A post with no images is shared as plain text to the single package set on the
                // intent. If that package is not installed, startActivity throws
                // ActivityNotFoundException, which is ignored, so the tap has no further effect.
                if (post.images.size() == 0) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, post.content + getString(R.string.share_trend_link));
                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else {
                    if (hasStoragePermission()) {
                        // Only the first image is shared. Its file name is the last path segment
                        // of the URL, so a URL ending in /pics/a1.jpg gives a1.jpg, and a copy
                        // already in the share cache folder is used instead of downloading it
                        // again.
                        String url = post.images.get(0).url;
                        String[] parts = url.split("/");
                        String filename = parts[parts.length - 1];
                        File destFile = new File(getExternalCacheDir() + "/share", filename);
                        if (destFile.exists()) {
                            shareImage(post.content + getString(R.string.share_trend_link), destFile.getAbsolutePath());
                        } else {
                            downloadAndShare(post.content + getString(R.string.share_trend_link), url);
                        }
                    } else {
                        // When permission is missing, the share stops at the request, although the
                        // counter above has already gone up.
                        requestStoragePermission();
                    }
                }

            }
            break;


        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_discover_detail);
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        // A code of 1 is success. Setting refreshing true makes the reload replace the comment
        // list instead of appending to it.
        viewModel.commentResult.observe(this, result -> {
            if (result.code == 1) {
                refreshing = true;
                if (post != null) {
                    viewModel.loadTrendComments(post.trendId, true);
                    post.commentCount++;
                    msgTv.setText(post.commentCount + "");
                }
                analytics.logEvent("ADD_COMMENTS_SUCCESS", null);
                Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
            } else {
                analytics.logEvent("ADD_COMMENTS_FAIL", null);
                Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
        // Pages that arrive before any adapter exists are dropped, because the observer acts only
        // when adapter is set.
        viewModel.comments.observe(this, comments -> {
            if (adapter != null) {
                if (refreshing) {
                    adapter.comments = comments;
                } else {
                    adapter.comments.addAll(comments);
                }
                adapter.notifyDataSetChanged();
                // The spinner stops on every delivered page, whether it came from a refresh, a new
                // comment or scrolling.
                refreshLayout.setRefreshing(false);
            }
        });
        // The "info" extra may be absent, which leaves post null until the fetch below completes.
        post = (DiscoverPost) getIntent().getSerializableExtra("info");
        showComment = getIntent().getBooleanExtra("showComment", false);
        trendId = getIntent().getIntExtra("id", -1);

        // Only screens opened by id start the fetch, and the observer binds again every time
        // viewModel.trend emits.
        if (trendId != -1) {
            viewModel.trend.observe(this, item -> {
                post = item;
                bindTrend();
            });
            new Thread(new FindTrendTask(viewModel, "" + trendId)).start();
        }
        // The dialog can open before the views below are looked up, because the send handler
        // touches post only when tapped.
        if (showComment) {
            showCommentDialog();
        }
        shareTv = findViewById(R.id.share_tv);
        msgTv = findViewById(R.id.msg_tv);
        addTv = findViewById(R.id.add_tv);
        likeTv = findViewById(R.id.like_tv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The listener checks post because a pull can happen before a post opened by id has been
        // fetched.
        refreshLayout.setOnRefreshListener(() -> {
            refreshing = true;
            if (post != null) {
                viewModel.loadTrendComments(post.trendId, true);
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        // A one-column GridLayoutManager is a LinearLayoutManager subclass, so the instanceof
        // check in onScrolled passes.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public boolean isScrolling = false;
            public RecyclerView.LayoutManager layoutManager;
            public int lastVisibleItem;
            public int totalItemCount;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // Both dragging and settling count as scrolling, so a fling that reaches the end
                // also loads the next page.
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
                    // With 20 items, a last visible index of 19 loads the next page and 18 does
                    // not. Setting refreshing false makes the observer append that page.
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        refreshing = false;
                        if (post != null) {
                            viewModel.loadTrendComments(post.trendId, false);
                        }
                    }
                }
            }
        });
        // This covers the "info" path. When post is still null it does nothing, and the fetch
        // observer binds later.
        bindTrend();

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only menu_add is handled here, and every item still goes on to the superclass handler.
        if (item.getItemId() == R.id.menu_add) {
            Intent intent = new Intent(this, ReportActivity.class);
            // The report screen receives this post's id under "trendId", also before the fetch.
            intent.putExtra("trendId", post == null ? trendId : post.trendId);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.menu_my_discover, menu);
        return true;
    }
}
