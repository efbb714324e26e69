/*
 * Lists the posts that loadMyTrends returns for the inherited advertId in a one-column list. It
 * supports pull-to-refresh, loads the next page when the user scrolls to the last row, and handles
 * the share, like, delete and comment actions the adapter reports. Every load goes through the
 * view model and comes back on the trends LiveData, whose observer either replaces or extends the
 * adapter's posts. Delete runs on a background thread and reports on actionResult, and a success
 * there triggers a first-page reload.
 */
package com.pelnozo.tools.sharegroup.ui.discover;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import app.group.ui.DiscoverAdapter;
import app.model.DiscoverPost;
import app.model.ItemInfo;
import app.group.tasks.DeleteTrendTask;
import app.group.tasks.TrendViewModel;

import java.io.File;
import java.util.List;

public class MyDiscoverActivity extends BaseActivity implements DiscoverAdapter.DiscoverActionListener {

    /**
     * True means the next trends delivery replaces the adapter's posts. False means the delivery
     * is appended as a further page.
     */
    public boolean isRefreshing;
    public DiscoverAdapter adapter;
    public TrendViewModel viewModel;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_my_discover);
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        // Each delivery replaces or extends the list depending on isRefreshing, so that flag must
        // be set before every loadMyTrends call.
        viewModel.trends.observe(this, new Observer<List<DiscoverPost>>() {
            @Override
            public void onChanged(List<DiscoverPost> posts) {
                // Stops the pull-to-refresh spinner on every delivery, including page loads where
                // it was never started.
                swipeRefreshLayout.setRefreshing(false);
                if (isRefreshing) {
                    adapter.posts.clear();
                }
                adapter.posts.addAll(posts);
                adapter.notifyDataSetChanged();
                // The empty view follows the adapter's count after the merge, so an empty page
                // appended to a filled list keeps the list visible.
                if (adapter.getItemCount() == 0) {
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                }
            }
        });
        viewModel.actionResult.observe(this, new Observer<ItemInfo>() {
            @Override
            public void onChanged(ItemInfo result) {
                Toast toast;
                // Code 1 means success. Any other value shows the result's msg as the message.
                if (result.code == 1) {
                    // On success the list is reloaded from the first page. The flag is set before
                    // the call so the delivery replaces the current posts instead of being
                    // appended to them.
                    isRefreshing = true;
                    viewModel.loadMyTrends(advertId, true);
                    toast = Toast.makeText(MyDiscoverActivity.this, R.string.delete_success,
                            Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(MyDiscoverActivity.this, result.msg,
                            Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        // A one-column GridLayoutManager is a LinearLayoutManager subclass, so the scroll
        // listener's instanceof check passes and paging works.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new DiscoverAdapter(this, this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                viewModel.loadMyTrends(advertId, true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public boolean isScrolling = false;
            public RecyclerView.LayoutManager layoutManager;
            public int totalItemCount;
            public int lastVisibleItem;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Position data is refreshed only for LinearLayoutManager and its subclasses. With
                // any other manager the counters keep their last values.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    layoutManager = recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
                }
                // onScrolled also fires after layout passes such as notifyDataSetChanged.
                // Requiring a drag or settle means pages load only while the user is scrolling.
                if (isScrolling) {
                    // Asks for the next page when the last row is visible. With 20 items and
                    // position 19 showing, 19 == 20 - 1 and 20 != 19, so loadMyTrends runs with
                    // false and the delivery is appended.
                    if (totalItemCount != lastVisibleItem && lastVisibleItem == totalItemCount - 1) {
                        isRefreshing = false;
                        viewModel.loadMyTrends(advertId, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING;
            }
        });

        // Initial load. isRefreshing still has its default false here, so the first delivery goes
        // through the append path.
        viewModel.loadMyTrends(advertId, true);
    }

    @Override
    public void onShare(final DiscoverPost post) {
        // Share, like and comment act only on posts with status 2. Any other status shows a
        // failure toast and does nothing else.
        if (post.status != 2) {
            Toast.makeText(this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The share-count request goes out before sharing is attempted. The local count is raised
        // without waiting for a reply, so the row updates at once even if the share is later
        // cancelled or fails.
        viewModel.requestWithId("https://www.social.example/api/v1/incrTrendShareTimesbyId",
                post.trendId);
        post.shareCount += 1;
        adapter.notifyDataSetChanged();

        if (post.images.size() == 0) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            // Sends straight to one fixed app package instead of offering a chooser.
            sendIntent.setPackage("com.whatsapp");

            sendIntent.putExtra(Intent.EXTRA_TEXT, post.content +
                    "\nhttps://links.social.example/invite");
            // If that package is not installed, startActivity throws ActivityNotFoundException. It
            // is caught and ignored, so nothing visible happens.
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {}
        } else {
            // Only the first image is shared. Without storage permission, the permission is
            // requested and the method ends, so the user must tap share again after granting it.
            if (hasStoragePermission()) {
                String url = post.images.get(0).url;
                // The file name is the last path segment of the URL. For example, "a/b/abc.jpg"
                // splits into ["a", "b", "abc.jpg"] and gives "abc.jpg".
                String[] parts = url.split("/");
                String imageName = parts[parts.length - 1];
                // Images are cached by name in a share folder under the external cache, so an
                // image from an earlier share is reused instead of fetched again.
                File imageFile = new File(getExternalCacheDir() + "/share", imageName);
                if (imageFile.exists()) {
                    shareImage(post.content, imageFile.getAbsolutePath());
                } else {
                    downloadAndShare(post.content, url);
                }
            } else {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onLike(final DiscoverPost post) {
        if (post.status != 2) {
            Toast.makeText(this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        viewModel.requestWithId("https://www.social.example/api/v1/incrTrendLikeTimesbyId",
                post.trendId);
        post.likeCount += 1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(final DiscoverPost post) {
        // Unlike the other actions, delete has no status check. It asks for confirmation first,
        // and Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_discover_title);
        builder.setMessage(R.string.delete_discover_msg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The delete runs on a plain thread that gets the view model, advert id and post
                // id. Its outcome reaches the actionResult observer in onCreate, which shows the
                // toast and reloads.
                new Thread(new DeleteTrendTask(viewModel, advertId, post.trendId)).start();
            }
        });
        builder.create().show();
    }

    @Override
    public void onComment(final DiscoverPost post) {
        if (post.status != 2) {
            Toast.makeText(this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // putExtra with the post requires DiscoverPost to be Serializable or Parcelable.
        // showComment is set to true for the detail screen to read.
        Intent intent = new Intent(this, DiscoverDetailActvity.class);
        intent.putExtra("info", post);
        intent.putExtra("showComment", true);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_discover, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, including the home-as-up button enabled in onCreate, are left to the
        // superclass, which is called for every item.
        if (item.getItemId() == R.id.menu_add) {
            Intent intent = new Intent(this, AddDiscoverActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
