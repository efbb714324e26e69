/*
 * Opens the discover detail screen for a home feed post. The screen is started from the adapter's
 * context, and the post goes in as an intent extra.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import app.model.DiscoverPost;

import com.pelnozo.tools.sharegroup.ui.discover.DiscoverDetailActvity;

public class HomeDiscoverDetailClickListener implements View.OnClickListener {
    public final HomeAdapter adapter;
    public final DiscoverPost post;

    public HomeDiscoverDetailClickListener(HomeAdapter adapter, DiscoverPost post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, DiscoverDetailActvity.class);
        // DiscoverPost is Serializable, so the whole post travels under "info", including its
        // image list.
        intent.putExtra("info", post);
        adapter.context.startActivity(intent);
    }
}
