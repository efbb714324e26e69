/*
 * Opens AddDiscoverActivity with the tapped post under info and the edit flag set to true, so the
 * add screen receives an existing post instead of starting empty.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.discover.AddDiscoverActivity;

import app.model.DiscoverPost;

public class EditDiscoverClickListener implements View.OnClickListener {
   public final DiscoverAdapter adapter;
   public final DiscoverPost item;
   public EditDiscoverClickListener(DiscoverAdapter discoverAdapter, DiscoverPost discoverPost) {
      adapter = discoverAdapter;
      item = discoverPost;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(adapter.context, AddDiscoverActivity.class);
      intent.putExtra("info", item);
      // Without this flag the receiving screen gets the post but not the edit mode marker.
      intent.putExtra("edit", true);
      adapter.context.startActivity(intent);
   }
}
