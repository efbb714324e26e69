/*
 * Lists the groups the user has joined, one row per entry in groups, with the group image, name,
 * date and category. Tapping a row starts the report screen through ReportClickListener, which is
 * given this adapter for its context and the row's group. There is a single view type and layout.
 */
package app.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelnozo.tools.sharegroup.R;

import app.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class JoinedGroupAdapter extends RecyclerView.Adapter {

    public int itemType = 1;

    /**
     * Row i shows groups.get(i). The owner must notify the adapter after changing the list.
     */
    public List<Comment> groups = new ArrayList<>();
    public Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        JoinedGroupViewHolder holder = (JoinedGroupViewHolder)viewHolder;
        Comment group = groups.get(index);
        // imageUrl must be non-null for Uri.parse; the image is decoded resized toward 90×90 px.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(group.imageUrl))
                .setResizeOptions(new ResizeOptions(90, 90))
                .build();
        // Passing the old controller lets Fresco reuse it when a row is recycled for another
        // group.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.groupImage.getController())
                .setImageRequest(request)
                .build();
        holder.groupImage.setController(controller);
        holder.groupName.setText(group.name);
        holder.groupDate.setText(group.date);
        holder.category.setText(group.category);
        // The listener is set on the whole row view, so a tap anywhere on the row opens the report
        // screen for this group.
        holder.itemView.setOnClickListener(new ReportClickListener(this, group));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new JoinedGroupViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_joined_group, viewGroup, false));
    }

    public JoinedGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one layout exists, so every position reports the same type.
        return itemType;
    }

    public class JoinedGroupViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView groupImage;
        public TextView groupName, groupDate, category, reportButton;

        public JoinedGroupViewHolder(View v) {
            super(v);
            groupImage = v.findViewById(R.id.group_iv);
            groupName = v.findViewById(R.id.group_name_tv);
            groupDate = v.findViewById(R.id.group_date_tv);
            category = v.findViewById(R.id.category_tv);
            reportButton = v.findViewById(R.id.report_btn);
        }
    }

}
