/*
 * Opens GroupDetailActivity for one nearby group when its row is tapped. The group object is
 * passed under the "groupInfo" extra, and the adapter's context is used to start the activity.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import app.model.Comment;

import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

public class OpenGroupDetailListener implements View.OnClickListener {

    public final NearGroupAdapter adapter;
    public final Comment group;

    public OpenGroupDetailListener(NearGroupAdapter adapter, Comment group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        // adapter.context must be an Activity, as no new-task flag is added.
        Intent intent = new Intent(adapter.context, GroupDetailActivity.class);
        // Passing an object as an extra requires Comment to be Serializable or Parcelable.
        intent.putExtra("groupInfo", this.group);
        adapter.context.startActivity(intent);
    }
}
