/*
 * Opens GroupDetailActivity for the group linked to the tapped feed post.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

import app.model.DiscoverPost;

public class GroupDetailClickListener implements View.OnClickListener {
   public final DiscoverFeedAdapter host;
   public final DiscoverPost item;
   public GroupDetailClickListener(DiscoverFeedAdapter adapter, DiscoverPost discoverPost) {
      host = adapter;
      item = discoverPost;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(host.context, GroupDetailActivity.class);
      // The id is sent as a String, not a number: groupId 42 becomes "42", so the receiving screen
      // has to read it as a string extra.
      intent.putExtra("id", "" + item.groupId);
      host.context.startActivity(intent);
   }
}
