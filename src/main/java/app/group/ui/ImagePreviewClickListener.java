/*
 * Click handler for one image in a post detail. It opens ImagePreviewActivity with the adapter's
 * current post under "info" and this listener's fixed image index under "index".
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.discover.ImagePreviewActivity;

public class ImagePreviewClickListener implements View.OnClickListener {
    public final DiscoverDetailAdapter adapter;
    public final int index;

    public ImagePreviewClickListener(DiscoverDetailAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
        // adapter.post is read when the click happens, so the preview receives whatever post the
        // adapter holds at that moment.
        intent.putExtra("info", adapter.post);
        intent.putExtra("index", index);
        adapter.context.startActivity(intent);
    }
}
