/*
 * Lists the groups the user manages, each row showing a 90x90 thumbnail, name, date, category,
 * share and view counts and a review status. Only the delete button reacts to taps: each bind
 * attaches a DeleteGroupClickListener for that row's group, which opens a confirmation dialog
 * through the listener field. items starts empty, so no rows appear until callers fill it.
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelnozo.tools.sharegroup.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Comment;
import app.util.TextFormatter;

public class ManagedGroupAdapter extends RecyclerView.Adapter {
   /**
    * While null, delete taps do nothing; when set it must be a ManagerGroupItemListener, because
    * DeleteGroupClickListener casts it to that type.
    */
   public ManagedGroupListener listener;
   /**
    * Returned for every position; onCreateViewHolder inflates item_my_group whatever its value.
    */
   public int viewType = 1;
   public List<Comment> items = new ArrayList<>();
   public Context context;

   public interface ManagedGroupListener {
   }

   public class ManagedGroupViewHolder extends RecyclerView.ViewHolder {
      public TextView category;
      public TextView date;
      public TextView deleteButton;
      public SimpleDraweeView image;
      public TextView name;
      public TextView shares;
      public TextView status;
      public TextView views;

      public ManagedGroupViewHolder(View view) {
         super(view);
         image = view.findViewById(R.id.group_iv);
         name = view.findViewById(R.id.group_name_tv);
         date = view.findViewById(R.id.group_date_tv);
         category = view.findViewById(R.id.category_tv);
         status = view.findViewById(R.id.status_tv);
         deleteButton = view.findViewById(R.id.del_btn);
         views = view.findViewById(R.id.views_tv);
         shares = view.findViewById(R.id.shares_tv);
      }
   }

   public ManagedGroupAdapter(Context context) {
      this.context = context;
   }

   @Override
   public int getItemViewType(int position) {
      return viewType;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ManagedGroupViewHolder managedGroupViewHolder = (ManagedGroupViewHolder) viewHolder;
      Comment group = items.get(position);
      // The old controller is passed for reuse on recycled holders, and the image is decoded at
      // 90x90; Uri.parse needs imageUrl to be non-null.
      managedGroupViewHolder.image.setController(Fresco.newDraweeControllerBuilder().setOldController(managedGroupViewHolder.image.getController()).setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(group.imageUrl)).setResizeOptions(new ResizeOptions(90, 90)).build()).build());
      managedGroupViewHolder.name.setText(group.name);
      managedGroupViewHolder.date.setText(group.date);
      managedGroupViewHolder.category.setText(group.category);
      // TextFormatter turns the share and view counts into text for their TextViews.
      TextFormatter.appendAndSetText(TextFormatter.newBuilder(""), group.shares, managedGroupViewHolder.shares);
      TextFormatter.appendAndSetText(TextFormatter.newBuilder(""), group.views, managedGroupViewHolder.views);
      int status = group.status;
      // Status 0 shows under review, 1 shows rejected, and any other value shows approved.
      if (status == 0) {
         managedGroupViewHolder.status.setText(R.string.status_review);
      } else if (status == 1) {
         managedGroupViewHolder.status.setText(R.string.status_Reject);
      } else {
         managedGroupViewHolder.status.setText(R.string.status_Approved);
      }
      // A new listener per bind makes the delete button act on the group this row now shows.
      managedGroupViewHolder.deleteButton.setOnClickListener(new DeleteGroupClickListener(this, group));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return new ManagedGroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_group, viewGroup, false));
   }

   @Override
   public int getItemCount() {
      return items.size();
   }
}
