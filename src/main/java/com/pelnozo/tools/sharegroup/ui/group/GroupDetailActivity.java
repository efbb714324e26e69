/*
 * Shows one group and its comment thread, driven by a TrendViewModel whose LiveData fields feed
 * four observers. The group field sets up the buttons and adapter, comments fills the list,
 * actionResult opens the group's link or reacts to other codes, and commentResult reports the
 * outcome of posting a comment. The group comes either serialized in the intent or fetched by id
 * on a new thread, and nothing else starts until it is set. Comment pages are requested on first
 * setup, on pull-to-refresh, after a successful comment, and when a scroll reaches the last row.
 * Before each request, replaceList is set so the comments observer knows whether to replace the
 * adapter's list or extend it.
 */
package com.pelnozo.tools.sharegroup.ui.group;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;
import com.pelnozo.tools.sharegroup.ui.MainActivity;
import com.pelnozo.tools.sharegroup.ui.ShareDialogActivity;
import com.pelnozo.tools.sharegroup.ui.WebViewActivity;

import app.group.listeners.GroupDetailViewTask;
import app.group.listeners.GroupWebViewClient;
import app.group.tasks.AddCommentTask;
import app.group.tasks.FindGroupItemByIdTask;
import app.group.tasks.IncrGroupViewTask;
import app.group.tasks.JoinGroupTask;
import app.group.tasks.TrendViewModel;
import app.group.ui.GroupDetailAdapter;
import app.model.Comment;
import app.model.ItemInfo;
import app.model.ShareInfo;

import java.io.File;
import java.util.List;

public class GroupDetailActivity extends BaseActivity {

    public EditText commentEdit;
    public RecyclerView recyclerView;
    public GroupDetailAdapter adapter;

    /**
     * The group being shown. It is null until the intent extra or the fetch by id supplies it, and
     * each handler that can run earlier checks it first.
     */
    public Comment group;

    /**
     * Set before a comments request: true for a first page that replaces the adapter's list, false
     * for a next page that is appended to it.
     */
    public boolean replaceList;
    public TrendViewModel groupViewModel;

    public SwipeRefreshLayout refreshLayout;

    /**
     * Assigned only in openGroup, and only when the ad interval test passes.
     */
    public InterstitialAd interstitialAd;


    /**
     * Static, it reaches the screen only through the activity passed in and uses that activity's
     * public fields and its group, which must be non-null.
     */
    public static void openGroup(GroupDetailActivity activity) {
        // Load an interstitial ad when enabled and the configured interval has passed
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID")) {
            // Both values default to 0, so when nothing is stored autoShow is 0 and no ad is
            // loaded.
            int autoShow = activity.preferences.getInt("group_show", 0);
            int autoTime = activity.preferences.getInt("group_time", 0);

            long now = System.currentTimeMillis();
            long lastTime = activity.preferences.getLong("lastGroupshow", 0);

            // autoTime is in seconds and the timestamps are in milliseconds. With group_time 30
            // and lastGroupshow 20000 ms ago, 20000 < 30000 and no ad loads; at 30000 ms or more
            // one does. An unset lastGroupshow of 0 makes the interval test pass.
            if (autoShow != 0 && now - lastTime >= autoTime * 1000) {
                activity.interstitialAd = new InterstitialAd(activity);
                activity.interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                activity.interstitialAd.loadAd(new AdRequest.Builder().build());
                // The ad is only loaded here and handed to GroupDetailViewTask as its listener;
                // nothing in this method shows it.
                activity.interstitialAd.setAdListener(new GroupDetailViewTask(activity));
            }
        }

        // Telegram links are opened in WebViewActivity
        if (activity.group.url.contains("t.me")) {
            // The check is a substring match anywhere in the URL, not a test of the host.
            WebViewActivity.start(activity, activity.group.name, activity.group.url);
        } else {
            activity.showProgressDialog(activity);
            // This WebView is never added to a layout. It exists only to load the URL, and
            // GroupWebViewClient receives its page callbacks.
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(activity.group.url);
            webView.setWebViewClient(new GroupWebViewClient(activity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All observers are registered first and the views wired next. The loads that use
        // refreshLayout and adapter start only at the end, once those fields are set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The ViewModel survives configuration changes, so after recreation its LiveData fields
        // deliver their latest values to these new observers.
        groupViewModel = new ViewModelProvider(this).get(TrendViewModel.class);

        // code 1 and 0 both open the group, -2 opens the share dialog, and -1 shows the msg as
        // a toast. Any other value is ignored.
        groupViewModel.actionResult.observe(this, new Observer<ItemInfo>() {
            @Override
            public void onChanged(ItemInfo result) {
                if (result.code == 1 || result.code == 0) {
                    openGroup(GroupDetailActivity.this);
                } else if (result.code == -2) {
                    // The share screen is started with no extras.
                    Intent intent = new Intent(GroupDetailActivity.this, ShareDialogActivity.class);
                    startActivity(intent);
                } else if (result.code == -1) {
                    Toast.makeText(GroupDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        groupViewModel.commentResult.observe(this, new Observer<ItemInfo>() {
            @Override
            public void onChanged(ItemInfo result) {
                // Only code 1 counts as success. On success, replaceList is set before the reload
                // so that the refreshed first page replaces the list instead of being appended to
                // it.
                if (result.code == 1) {
                    replaceList = true;
                    if (group != null)
                        groupViewModel.loadGroupComments(group.id, true);
                    // The box is cleared only on success, so after a failed post the text stays
                    // for a retry.
                    commentEdit.setText("");
                    analytics.logEvent("ADD_COMMENTS_SUCCESS", null);
                    Toast.makeText(GroupDetailActivity.this, "Success", Toast.LENGTH_SHORT).show();
                } else {
                    analytics.logEvent("ADD_COMMENTS_FAIL", null);
                    Toast.makeText(GroupDetailActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Every emission replaces group and runs setupButtons again, which builds a new
        // adapter and starts another view-count increment.
        groupViewModel.group.observe(this, new Observer<Comment>() {
            @Override
            public void onChanged(Comment group) {
                GroupDetailActivity.this.group = group;
                setupButtons();
            }
        });

        groupViewModel.comments.observe(this, new Observer<List<ShareInfo>>() {
            @Override
            public void onChanged(List<ShareInfo> comments) {
                // Pages that arrive before setupButtons has created the adapter are dropped, not
                // kept for later.
                if (adapter != null) {
                    // The count shown comes from the ViewModel's totalCount, not from the size of
                    // the list.
                    adapter.commentCount = groupViewModel.totalCount;
                    if (replaceList) {
                        // The adapter holds the emitted list object itself, so later pages are
                        // appended to that same list.
                        adapter.comments = comments;
                    } else {
                        adapter.comments.addAll(comments);
                    }

                    adapter.notifyDataSetChanged();
                    // The refresh spinner is stopped for every delivered page, next-page loads
                    // included.
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // A null or empty id means the caller passed a Serializable group as "groupInfo". Otherwise
        // the group is fetched on a background thread and arrives through group.
        String id = getIntent().getStringExtra("id");

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for the first page. While group is still null, no
                // request is made and the spinner is left running.
                replaceList = true;
                if (group != null)
                    groupViewModel.loadGroupComments(group.id, true);
            }
        });


        commentEdit = findViewById(R.id.comment_edittext);
        recyclerView = findViewById(R.id.recyclerview);
        // A one-span GridLayoutManager is a LinearLayoutManager subclass, so the scroll listener's
        // instanceof check passes for this list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // Load the next page once the last item becomes visible while scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // True only during a drag or fling, so onScrolled calls from layout passes while the
            // list is at rest never request a page.
            boolean isScrolling = false;

            private RecyclerView.LayoutManager layoutManager;
            // These keep their values between calls. With a non-linear layout manager they would
            // stay at their last values, starting from 0.
            public int lastVisibleItem, totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    layoutManager = recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }

                if (isScrolling) {
                    // Example: with 20 rows, a last visible position of 19 equals 20 - 1, so the
                    // next page is requested; at 18 nothing happens. Every onScrolled call made
                    // during a drag or fling while row 19 is visible sends a request.
                    if (totalItemCount != lastVisibleItem && lastVisibleItem == totalItemCount - 1) {
                        // Cleared before the request so the comments observer appends this page
                        // instead of replacing the list.
                        replaceList = false;
                        if (group != null)
                            groupViewModel.loadGroupComments(group.id, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING;
            }
        });

        // When id is absent, the group is read from the groupInfo extra. If that extra is missing
        // too, the cast yields null and setupButtons does nothing.
        if (TextUtils.isEmpty(id)) {
            group = (Comment) getIntent().getExtras().getSerializable("groupInfo");
            setupButtons();
        } else {
            // A new thread is started on every onCreate, including after a configuration change.
            new Thread(new FindGroupItemByIdTask(groupViewModel, id)).start();
        }
    }

    /**
     * This does nothing until group is set. The click handlers read group when tapped, so
     * they always use the latest value.
     */
    public final void setupButtons() {
        // Each call replaces the three click listeners, creates a new adapter and requests the
        // first page again, so repeated group emissions leave one set of handlers.
        if (group != null) {
            findViewById(R.id.join_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // advert_id is read from the config preferences at tap time and defaults to an
                    // empty string.
                    SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                    String advertId = preferences.getString("advert_id", "");
                    // The join runs on a fresh thread, so the tap returns at once. group.id is
                    // read when the button is tapped.
                    new Thread(new JoinGroupTask(groupViewModel, group.id, advertId)).start();
                    analytics.logEvent("JOIN_GROUP", null);
                }
            });

            findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = commentEdit.getText().toString();
                    // Whitespace-only text passes this check, since isEmpty tests only for null or
                    // zero length.
                    if (!TextUtils.isEmpty(text)) {
                        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                        String userName = preferences.getString("userName", "");
                        String userIcon = preferences.getString("userIcon", "");

                        // With no stored userName, the login dialog opens instead, and the typed
                        // text stays in the box.
                        if (TextUtils.isEmpty(userName)) {
                            showLoginDialog();
                        } else {
                            // Passes the activity's advertId field rather than the advert_id
                            // preference the join button reads, along with the name, text and icon
                            // from the config preferences.
                            new Thread(new AddCommentTask(groupViewModel, group.id, advertId, userName, text, userIcon)).start();
                        }
                    } else {
                        Toast.makeText(GroupDetailActivity.this, "Comment cannot be empty!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    analytics.logEvent("SHARE_GROUP", null);
                    // This needs no null check because the button is only wired after group is
                    // set, unlike the menu path.
                    startShare(GroupDetailActivity.this);
                }
            });

            // Every call to setupButtons with a group starts one view-count increment.
            new Thread(new IncrGroupViewTask(groupViewModel, group.id)).start();

            // The adapter is created before the first page is requested, so the comments observer
            // has an adapter to fill.
            adapter = new GroupDetailAdapter(this, group);
            recyclerView.setAdapter(adapter);

            // Passing true asks for the first page. replaceList is not set here and is false on a
            // first open, so this page goes through the append path.
            groupViewModel.loadGroupComments(group.id, true);
        }
    }

    /**
     * Static entry point that only forwards to shareGroup on the given activity.
     */
    public static void startShare(GroupDetailActivity activity) {
        activity.shareGroup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_detail_menu, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The analytics event is logged even when group is still null and nothing else
        // happens.
        if (item.getItemId() == R.id.menu_share) {
            analytics.logEvent("SHARE_GROUP", null);
            if (group != null) {
                shareGroup();
            }
        } else if (item.getItemId() == R.id.menu_report) {
            analytics.logEvent("REPORT_GROUP", null);
            if (group != null) {
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("groupId", group.id);
                startActivity(intent);
            }
        }
        // Handled items still fall through to the superclass call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When no other activity sits below this one in the task, back opens MainActivity and
        // finishes this screen instead of leaving the app.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * This requires a non-null group. It throws when there is no app instance or when no
     * apiKey was stored, and in either case the progress dialog it just showed stays open.
     */
    public final void shareGroup() {
        // Shown before the link request starts and dismissed first thing in the completion
        // listener.
        showProgressDialog(this);

        // Assemble the short dynamic link for this group
        Task<ShortDynamicLink> linkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.linkhub.example/?id=" + group.id))
                .setDomainUriPrefix("https://links.linkhub.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .buildShortDynamicLink();

        OnCompleteListener<ShortDynamicLink> listener = new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                // The dialog is dismissed on both outcomes, before either share text is built.
                dismissProgressDialog();

                // On success the text joins the group name, share_msg_link and the short link with
                // no separators. On failure, a fixed invite link follows share_msg.
                String text = "";
                if (task.isSuccessful()) {
                    analytics.logEvent("GENERAL_SHARE_GROUP_SUCCESS", null);
                    Uri uri = task.getResult().getShortLink();
                    text = group.name + getString(R.string.share_msg_link) + uri.toString();
                } else {
                    analytics.logEvent("GENERAL_SHARE_GROUP_FAILED", null);
                    text = getString(R.string.share_msg) + "https://links.linkhub.example/invite";
                }

                // Without storage permission nothing is shared in this call; it only asks for the
                // permission.
                if (hasStoragePermission()) {
                    final String url = group.imageUrl;
                    String[] parts = url.split("/");

                    // The file name is the last path segment of imageUrl, so a/b/c.png gives
                    // c.png. Because split drops trailing empty strings, a/b/ gives b, and a URL
                    // with no slash is used whole.
                    String filename = parts[parts.length - 1];
                    // Images are cached by file name under a share folder in the external cache
                    // directory, so two URLs ending in the same name share one file.
                    File file = new File(getExternalCacheDir() + "/share", filename);
                    if (file.exists()) {
                        shareImage(text, file.getAbsolutePath());
                    } else {
                        downloadAndShare(text, url);
                    }
                } else {
                    requestStoragePermission();
                }
            }
        };

        // Deliver the result on the main thread, bound to this activity's lifecycle
        linkTask.addOnCompleteListener(this, listener);
    }
}
