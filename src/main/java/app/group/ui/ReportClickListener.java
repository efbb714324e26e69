/*
 * Starts ReportActivity for a joined group when its row is tapped. Only the group's id is passed,
 * under the "groupId" extra, and the owning adapter's context starts the activity.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import app.model.Comment;

import com.pelnozo.tools.sharegroup.ui.group.ReportActivity;

public class ReportClickListener implements View.OnClickListener {

    public final JoinedGroupAdapter adapter;
    public final Comment group;

    public ReportClickListener(JoinedGroupAdapter adapter, Comment group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, ReportActivity.class);
        intent.putExtra("groupId", group.id);
        // No new-task flag is set, so the adapter's context must be an Activity.
        adapter.context.startActivity(intent);
    }
}
