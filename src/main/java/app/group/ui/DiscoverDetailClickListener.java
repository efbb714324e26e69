/*
 * Opens DiscoverDetailActvity for a post tapped in the feed, passing the whole post under the info
 * extra.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.discover.DiscoverDetailActvity;

import app.model.DiscoverPost;

public class DiscoverDetailClickListener implements View.OnClickListener {
   public final DiscoverFeedAdapter host;
   public final DiscoverPost item;
   public DiscoverDetailClickListener(DiscoverFeedAdapter adapter, DiscoverPost discoverPost) {
      host = adapter;
      item = discoverPost;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(host.context, DiscoverDetailActvity.class);
      // putExtra accepts an object only as Parcelable or Serializable, so DiscoverPost must be one
      // of those for this call to compile.
      intent.putExtra("info", item);
      host.context.startActivity(intent);
   }
}
