package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.discover.ImagePreviewActivity;

public class ImagePreviewClickListener implements View.OnClickListener {
    public final DiscoverDetailAdapter holder;
    public final int index;

    public ImagePreviewClickListener(DiscoverDetailAdapter holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.context, ImagePreviewActivity.class);
        intent.putExtra("info", holder.groupInfo);
        // Passes the whole post and the tapped image index. The index is passed as given, with no
        // range check here.
        intent.putExtra("index", index);
        holder.context.startActivity(intent);
    }
}
