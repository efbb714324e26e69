/*
 * Click handler for one DiscoverPost that opens GroupDetailActivity from the host adapter's
 * context, passing the post's groupId as the extra "id".
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import app.model.DiscoverPost;

import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

public class GroupOpenListener implements View.OnClickListener {
    public final DiscoverPost item;
    public final DiscoverAdapter host;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.context, GroupDetailActivity.class);
        // Concatenating with "" turns groupId into a String, the same String "id" extra type a
        // deep link sends to this screen.
        intent.putExtra("id", item.groupId + "");
        host.context.startActivity(intent);
    }

    public GroupOpenListener(DiscoverAdapter host, DiscoverPost item) {
        this.host = host;
        this.item = item;
    }
}
