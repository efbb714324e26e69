/*
 * Lists groups as selectable rows, each with a 90x90 resized thumbnail, name, date, category,
 * share and view counts, a review status and a check mark. The row whose group id equals
 * selectedId is drawn checked and every other row unchecked. A tap goes to
 * ChooseGroupItemClickListener, which acts only while the listener field is set. items starts
 * empty, so no rows appear until callers fill it.
 */
package app.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class ChooseGroupAdapter extends RecyclerView.Adapter {
   /**
    * Must be a ManagerGroupAdapterListener, because the row click listener casts it to that type.
    */
   public ChooseGroupListener listener;
   /**
    * Returned by getItemViewType for every position; onCreateViewHolder always inflates the same
    * layout whatever its value.
    */
   public int viewType = 1;
   public List<Comment> items = new ArrayList<>();
   public Context context;
   /**
    * Id of the group drawn with the checked icon, -1 by default, so no row is checked unless an
    * item has that id.
    */
   public int selectedId = -1;

   public interface ChooseGroupListener {
   }

   public class ChooseGroupViewHolder extends RecyclerView.ViewHolder {
      public ImageView checkBox;
      public TextView category;
      public TextView date;
      public TextView deleteButton;
      public SimpleDraweeView image;
      public TextView name;
      public TextView shares;
      public TextView status;
      public TextView views;

      public ChooseGroupViewHolder(View view) {
         super(view);
         image = view.findViewById(R.id.group_iv);
         name = view.findViewById(R.id.group_name_tv);
         date = view.findViewById(R.id.group_date_tv);
         category = view.findViewById(R.id.category_tv);
         status = view.findViewById(R.id.status_tv);
         deleteButton = view.findViewById(R.id.del_btn);
         views = view.findViewById(R.id.views_tv);
         shares = view.findViewById(R.id.shares_tv);
         checkBox = view.findViewById(R.id.checkbox_iv);
      }
   }

   public ChooseGroupAdapter(Context context, int selectedId) {
      this.context = context;
      this.selectedId = selectedId;
   }

   @Override
   public int getItemViewType(int position) {
      return viewType;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ChooseGroupViewHolder chooseGroupViewHolder = (ChooseGroupViewHolder) viewHolder;
      Comment group = items.get(position);
      // Passing the old controller lets Fresco reuse it on recycled holders, and the request
      // decodes the image at 90x90 for a small list thumbnail; Uri.parse needs imageUrl to be
      // non-null.
      chooseGroupViewHolder.image.setController(Fresco.newDraweeControllerBuilder().setOldController(chooseGroupViewHolder.image.getController()).setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(group.imageUrl)).setResizeOptions(new ResizeOptions(90, 90)).build()).build());
      chooseGroupViewHolder.name.setText(group.name);
      chooseGroupViewHolder.date.setText(group.date);
      chooseGroupViewHolder.category.setText(group.category);
      // TextFormatter turns the numeric counts into text for the TextViews.
      TextFormatter.appendAndSetText(TextFormatter.newBuilder(""), group.shares, chooseGroupViewHolder.shares);
      TextFormatter.appendAndSetText(TextFormatter.newBuilder(""), group.views, chooseGroupViewHolder.views);
      int status = group.status;
      // Status 0 shows under review, 1 shows rejected, and any other value, negatives included,
      // shows approved.
      if (status == 0) {
         chooseGroupViewHolder.status.setText(R.string.status_review);
      } else if (status == 1) {
         chooseGroupViewHolder.status.setText(R.string.status_Reject);
      } else {
         chooseGroupViewHolder.status.setText(R.string.status_Approved);
      }
      // Recycled holders keep their last icon, so both branches set it explicitly.
      if (selectedId == group.id) {
         chooseGroupViewHolder.checkBox.setImageResource(R.mipmap.ic_group_checked);
      } else {
         chooseGroupViewHolder.checkBox.setImageResource(R.mipmap.ic_grpup_uncheck);
      }
      // A new listener on each bind ties the click to this holder and to the group it now shows.
      chooseGroupViewHolder.itemView.setOnClickListener(new ChooseGroupItemClickListener(this, chooseGroupViewHolder, group));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return new ChooseGroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_group, viewGroup, false));
   }

   @Override
   public int getItemCount() {
      return items.size();
   }
}
