/*
 * Puts each loaded list of groups into ManagerGroupActivity's ManagedGroupAdapter. It stops the
 * refresh spinner, then replaces or appends the items depending on activity.refreshing, redraws
 * the list, and shows the empty view only when the resulting count is zero.
 */
package app.group.listeners;

import android.view.View;

import androidx.lifecycle.Observer;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.group.ui.ManagedGroupAdapter;
import app.model.Comment;

import java.util.List;

public class ManagerGroupLoadObserver implements Observer<List<Comment>> {
    public final ManagerGroupActivity activity;

    public ManagerGroupLoadObserver(ManagerGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<Comment> groups) {
        activity.refreshLayout.setRefreshing(false);
        ManagedGroupAdapter adapter = activity.adapter;
        // The refreshing flag decides between a fresh list and an added page: with 5 items shown
        // and 3 arriving, a refresh leaves 3 items and an append leaves 8.
        if (activity.refreshing) {
            adapter.items = groups;
        } else {
            adapter.items.addAll(groups);
        }
        adapter.notifyDataSetChanged();
        if (activity.adapter.getItemCount() == 0) {
            activity.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }
}
