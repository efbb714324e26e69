/*
 * A click listener for a feed post's comment button. It keeps the adapter and the post bound at
 * creation and passes that post on each click.
 */
package app.group.ui;

import android.view.View;

import app.model.DiscoverPost;

public class FeedCommentClickListener implements View.OnClickListener {
   public final DiscoverFeedAdapter host;
   public final DiscoverPost item;
   public FeedCommentClickListener(DiscoverFeedAdapter adapter, DiscoverPost discoverPost) {
      host = adapter;
      item = discoverPost;
   }

   @Override
   public void onClick(View v) {
      // Passes the post to the host's listener, which must not be null or this throws.
      host.listener.onCommentClicked(item);
   }
}
