package app.group.listeners;

import android.view.View;

import androidx.lifecycle.Observer;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.group.ui.ChooseGroupAdapter;
import app.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class ManagerGroupFilterObserver implements Observer<Object> {
    public final ManagerGroupActivity activity;

    public ManagerGroupFilterObserver(ManagerGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        List t = (List) o;
        activity.refreshLayout.setRefreshing(false);
        // keep only groups of type 2
        List<Comment> groups = new ArrayList<>();
        // The cast is unchecked; any element that is not a Comment makes the loop throw
        // ClassCastException.
        for (Comment comment : (List<Comment>) t) {
            if (comment.status == 2) {
                groups.add(comment);
            }
        }

        ChooseGroupAdapter adapter = activity.chooseAdapter;
        // Filtering comes before replace or append: 10 loaded with 3 of type 2 adds only 3.
        if (activity.refreshing) {
            adapter.items = groups;
        } else {
            adapter.items.addAll(groups);
        }
        adapter.notifyDataSetChanged();
        // The empty view can appear even when items arrived, if none had type 2.
        if (activity.chooseAdapter.getItemCount() == 0) {
            activity.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }
}
