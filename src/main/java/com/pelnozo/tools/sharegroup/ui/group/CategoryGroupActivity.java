/*
 * Shows a paged list of groups, chosen by a category id, the inherited city, or a popular mode,
 * with a search box and three mutually exclusive sort keys. Every load goes through
 * viewModel.loadGroups with the current category, city (only for -1), popular flag, sort values
 * and search text, so refresh, paging, search and sort all share the same state. Results arrive on
 * either the groups or the hotGroups LiveData, and both are handled alike: isRefresh decides
 * replace or append, then the adapter rebuilds its items. Native ads are loaded once when a
 * preference allows and are handed to the same adapter.
 */
package com.pelnozo.tools.sharegroup.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import app.group.ui.NearGroupAdapter;
import app.group.tasks.TrendViewModel;
import app.model.Comment;

import java.util.List;

/**
 * Lists groups for a category, for the user's city, or popular groups. Supports search, three
 * sort keys and paging.
 */
public class CategoryGroupActivity extends BaseActivity implements View.OnClickListener {

    public EditText searchEditText;
    public TextView viewsTv, joinsTv, timeTv;
    public NearGroupAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Positive values are categories, -1 filters by city and -2 shows popular groups. 0, the
     * extra's default, starts no load.
     */
    public int categoryId;
    /**
     * isRefresh decides replace or append for the next delivery. popular is set only when
     * categoryId is -2 and is then passed to every later load.
     */
    public boolean isRefresh, popular;
    public TrendViewModel viewModel;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each sort key is -1 for none, or 0 or 1 for a direction. applySortIcon shows 0 as descending
     * and 1 as ascending, and after any tap at most one key is not -1.
     */
    public int viewsSort = -1; // no sort
    public int joinsSort = -1;
    public int timeSort = -1;
    /**
     * Null until the first search tap. Refresh, paging and sorting then resend the last searched
     * text, not whatever is currently typed.
     */
    public String searchText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Search reloads from the first page and stores the text for the other load paths
                // to reuse.
                searchText = searchEditText.getText().toString();
                isRefresh = true;
                viewModel.loadGroups(categoryId, categoryId == -1 ? city : null, popular,
                        viewsSort, joinsSort, timeSort, searchText, true);

            }
        });
        searchEditText = findViewById(R.id.search_edittext);
        categoryId = getIntent().getIntExtra("categoryId", 0);
        getIntent().getStringExtra("categoryName");

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(CategoryGroupActivity.this, ManagerGroupActivity.class);
                startActivity(intent);
            }
        });

        viewsTv = findViewById(R.id.views_tv);
        joinsTv = findViewById(R.id.joins_tv);
        timeTv = findViewById(R.id.time_tv);
        viewsTv.setOnClickListener(this);
        joinsTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
        recyclerView = this.findViewById(R.id.joined_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new NearGroupAdapter(this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                viewModel.loadGroups(categoryId, categoryId == -1 ? city : null, popular,
                        viewsSort, joinsSort, timeSort, searchText, true);

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public boolean isScrolling = false;
            public RecyclerView.LayoutManager layoutManager;
            public int totalItemCount;
            public int lastVisible;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    layoutManager = recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisible = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
                }
                // Loads only during a drag or settle, since onScrolled also fires after layout
                // changes such as rebuildItems.
                if (isScrolling) {
                    // Asks for the next page when the last row shows. With 15 items and position
                    // 14 visible, 14 == 15 - 1, so isRefresh becomes false and the delivery is
                    // appended.
                    if (totalItemCount != lastVisible && lastVisible == totalItemCount - 1) {
                        isRefresh = false;
                        analytics.logEvent("SCROLL_GROUP_LIST", null);
                        viewModel.loadGroups(categoryId, categoryId == -1 ? city : null,
                                popular, viewsSort, joinsSort, timeSort, searchText,
                                isRefresh);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING;
            }
        });

        // viewModel is assigned after the listeners above are set. That works because none of them
        // can fire before onCreate returns.
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        viewModel.groups.observe(this, new Observer<List<Comment>>() {
            @Override
            public void onChanged(List<Comment> groups) {
                if (isRefresh) {
                    // On refresh the adapter takes the delivered list itself, and later pages are
                    // then added into that same list object.
                    adapter.groups = groups;
                } else {
                    adapter.groups.addAll(groups);
                }
                adapter.rebuildItems();
                swipeRefreshLayout.setRefreshing(false);
                if (adapter.getItemCount() == 0) {
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                }
            }
        });

        // hotGroups deliveries get the same replace-or-append handling as groups.
        viewModel.hotGroups.observe(this, new Observer<List<Comment>>() {
            @Override
            public void onChanged(List<Comment> groups) {
                if (isRefresh) {
                    adapter.groups = groups;
                } else {
                    adapter.groups.addAll(groups);
                }
                adapter.rebuildItems();
                swipeRefreshLayout.setRefreshing(false);
                if (adapter.getItemCount() == 0) {
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                }
            }
        });
        // Ads are requested only when group_limit (default 15) is positive. The adapter rebuilds
        // its items whenever they arrive, separately from group loads.
        if (preferences.getInt("group_limit", 15) > 0) {
            viewModel.loadNativeAds(this,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX").observe(this, new Observer<List<UnifiedNativeAd>>() {
                @Override
                public void onChanged(List<UnifiedNativeAd> nativeAds) {
                    adapter.nativeAds = nativeAds;
                    adapter.rebuildItems();
                }
            });
        }

        // The initial load passes literal arguments: city only for -1, and popular true only for
        // -2. In that case the popular field is also set so later loads keep it.
        if (categoryId > 0) {
            viewModel.loadGroups(categoryId, null, false, viewsSort, joinsSort,
                    timeSort, searchText, true);
        } else if (categoryId == -1) {
            viewModel.loadGroups(categoryId, city, false, viewsSort, joinsSort,
                    timeSort, searchText, true);
        } else if (categoryId == -2) {
            popular = true;
            viewModel.loadGroups(categoryId, null, true, viewsSort, joinsSort,
                    timeSort, searchText, true);
        }
    }

    /**
     * Maps a sort value to the end drawable: -1 gives none, 0 gives descending, and any other
     * value gives ascending. The other three sides get 0, meaning no drawable.
     */
    public final void applySortIcon(TextView tv, int sort) {
        int res;
        if (sort == -1) {
            res = R.mipmap.ic_sort_none;
        } else if (sort == 0) {
            res = R.mipmap.ic_sort_desc;
        } else {
            res = R.mipmap.ic_sort_asc;
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }

    @Override
    public void onClick(final View v) {
        // For example, tapping views from none gives 0, then 1, then 0 again. The other two keys
        // reset to -1 and lose their selected state, so switching keys always starts the new key
        // at 0.
        switch (v.getId()) {
            case R.id.views_tv:
                if (viewsSort == -1) {
                    viewsSort = 0;
                } else {
                    viewsSort = viewsSort == 0 ? 1 : 0;
                }
                joinsSort = -1;
                timeSort = -1;
                viewsTv.setSelected(true);
                joinsTv.setSelected(false);
                timeTv.setSelected(false);
                break;
            case R.id.joins_tv:
                if (joinsSort == -1) {
                    joinsSort = 0;
                } else {
                    joinsSort = joinsSort == 0 ? 1 : 0;
                }
                viewsSort = -1;
                timeSort = -1;
                viewsTv.setSelected(false);
                joinsTv.setSelected(true);
                timeTv.setSelected(false);
                break;
            case R.id.time_tv:
                if (timeSort == -1) {
                    timeSort = 0;
                } else {
                    timeSort = timeSort == 0 ? 1 : 0;
                }
                joinsSort = -1;
                viewsSort = -1;
                viewsTv.setSelected(false);
                joinsTv.setSelected(false);
                timeTv.setSelected(true);
                break;
            default:
                break;
        }
        // All three icons are redrawn because the tap may have cleared the other two keys.
        applySortIcon(viewsTv, viewsSort);
        applySortIcon(joinsTv, joinsSort);
        applySortIcon(timeTv, timeSort);
        // Any sort tap reloads from the first page with the current search text and popular
        // mode.
        isRefresh = true;
        viewModel.loadGroups(categoryId, categoryId == -1 ? city : null, popular,
                viewsSort, joinsSort, timeSort, searchText, true);
    }
}
