/*
 * Click handler that hands its DiscoverPost to the host adapter's listener.onShare; the host's
 * listener must be set before any click arrives.
 */
package app.group.ui;

import android.view.View;

import app.model.DiscoverPost;

public class ItemActionListener implements View.OnClickListener {
    public final DiscoverAdapter host;
    public final DiscoverPost item;

    @Override
    public void onClick(View v) {
        host.listener.onShare(item);
    }

    public ItemActionListener(DiscoverAdapter host, DiscoverPost item) {
        this.host = host;
        this.item = item;
    }
}
