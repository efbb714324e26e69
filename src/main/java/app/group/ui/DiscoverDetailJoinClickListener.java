/*
 * Opens the group detail screen for the post of the detail adapter. adapter.post is read when the
 * click happens, not when the listener is made, so whatever post the adapter holds at that moment
 * is the one opened.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

public class DiscoverDetailJoinClickListener implements View.OnClickListener {
    public final DiscoverDetailAdapter adapter;

    public DiscoverDetailJoinClickListener(DiscoverDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, GroupDetailActivity.class);
        // The "id" extra is post.groupId converted to a String, so the receiver gets text,
        // not an int.
        intent.putExtra("id", "" + adapter.post.groupId);
        adapter.context.startActivity(intent);
    }
}
