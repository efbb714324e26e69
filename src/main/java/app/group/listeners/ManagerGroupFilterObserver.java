package app.group.listeners;

import android.view.View;

import androidx.lifecycle.Observer;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.group.ui.ChooseGroupAdapter;
import app.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class ManagerGroupFilterObserver implements Observer<List<Comment>> {
    public final ManagerGroupActivity activity;

    public ManagerGroupFilterObserver(ManagerGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<Comment> loadedGroups) {
        activity.refreshLayout.setRefreshing(false);
        // keep only approved groups (status 2)
        List<Comment> groups = new ArrayList<>();
        for (Comment group : loadedGroups) {
            if (group.status == 2) {
                groups.add(group);
            }
        }

        ChooseGroupAdapter adapter = activity.chooseAdapter;
        // Filtering comes before replace or append: 10 loaded with 3 approved adds only 3.
        if (activity.refreshing) {
            adapter.items = groups;
        } else {
            adapter.items.addAll(groups);
        }
        adapter.notifyDataSetChanged();
        // The empty view can appear even when items arrived, if none was approved.
        if (activity.chooseAdapter.getItemCount() == 0) {
            activity.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }
}
