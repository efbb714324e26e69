/*
 * Forwards a tap on a post's like button to the adapter's DiscoverActionListener with the bound
 * post.
 */
package app.group.ui;

import android.view.View;

import app.model.DiscoverPost;

public class LikeClickListener implements View.OnClickListener {
   public final DiscoverAdapter adapter;
   public final DiscoverPost item;
   public LikeClickListener(DiscoverAdapter discoverAdapter, DiscoverPost discoverPost) {
      adapter = discoverAdapter;
      item = discoverPost;
   }

   @Override
   public void onClick(View v) {
      // The listener is read at click time and must be non-null then.
      adapter.listener.onLike(item);
   }
}
