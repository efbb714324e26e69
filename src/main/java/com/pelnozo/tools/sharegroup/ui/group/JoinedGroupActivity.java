/*
 * Lists the groups the user has shared, paging through loadMySharedGroups with the activity's
 * advertId. A single observer on the groups LiveData either replaces or extends the adapter's
 * list, depending on replaceList. Pull-to-refresh sets replaceList to true and the scroll listener
 * sets it to false before each request. The first page is requested at the end of onCreate, after
 * the observer is attached, and an empty view is shown whenever the adapter has no items.
 */
package com.pelnozo.tools.sharegroup.ui.group;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import app.group.tasks.TrendViewModel;
import app.group.ui.JoinedGroupAdapter;
import app.model.Comment;

import java.util.List;

public class JoinedGroupActivity extends BaseActivity {

    public boolean replaceList = true;
    public TrendViewModel groupViewModel;

    public SwipeRefreshLayout refreshLayout;
    public JoinedGroupAdapter adapter;

    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = findViewById(R.id.joined_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        adapter = new JoinedGroupAdapter(this);
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                replaceList = true;
                // groupViewModel is assigned further down in onCreate. This callback can only run
                // after onCreate returns, so the field is set by then.
                groupViewModel.loadMySharedGroups(advertId, true);
            }
        });

        // Load the next page once the last item becomes visible while scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isScrolling = false;

            private RecyclerView.LayoutManager layoutManager;
            public int lastVisibleItem, totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    layoutManager = recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                if (isScrolling) {
                    // Example: with 15 rows, a last visible position of 14 requests the next page,
                    // but only while a drag or fling is under way.
                    if (totalItemCount != lastVisibleItem && lastVisibleItem == totalItemCount - 1) {
                        replaceList = false;
                        groupViewModel.loadMySharedGroups(advertId, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only drag and settle count as scrolling, so onScrolled calls made by layout
                // passes while the list is at rest never load a page.
                isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING;
            }
        });

        groupViewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        groupViewModel.groups.observe(this, new Observer<List<Comment>>() {
            @Override
            public void onChanged(List<Comment> groups) {
                // replaceList starts true, so the initial page replaces what a recreated screen
                // was handed from the retained model.
                if (replaceList) {
                    adapter.groups = groups;
                } else {
                    adapter.groups.addAll(groups);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // Checked after the list is updated. An empty first page or refresh shows the
                // empty view, and appending a non-empty page hides it.
                findViewById(R.id.empty_view).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Runs after the observer is attached, so the first page reaches the adapter.
        groupViewModel.loadMySharedGroups(advertId, true);
    }
}
