/*
 * Binds posts into rows with author, date, text, like, share and comment counts, a status, and up
 * to six images split over two rows of three. Like, comment and delete buttons each get a small
 * listener that forwards the post to the DiscoverActionListener given at construction. The share
 * button gets ItemActionListener, the add button (shown only for posts with a group) gets
 * GroupOpenListener, and the whole row opens the post for editing. posts starts empty and is read
 * on every bind.
 */
package app.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelnozo.tools.sharegroup.R;

import java.util.ArrayList;
import java.util.List;

import app.model.DiscoverPost;
import app.util.TextFormatter;

public class DiscoverAdapter extends RecyclerView.Adapter {
   /**
    * Receives forwarded like, comment and delete clicks; those listeners dereference it, so it
    * must be non-null when they fire.
    */
   public DiscoverActionListener listener;
   public List<DiscoverPost> posts = new ArrayList<>();
   public Context context;

   public interface DiscoverActionListener {
      void onComment(DiscoverPost discoverPost);

      void onDelete(DiscoverPost discoverPost);

      void onLike(DiscoverPost discoverPost);

      void onShare(DiscoverPost discoverPost);
   }

   public static class DiscoverViewHolder extends RecyclerView.ViewHolder {
      public TextView addCount;
      public View addButton;
      public SimpleDraweeView image;
      public TextView content;
      public TextView date;
      public View deleteButton;
      public TextView likeCount;
      public View likeButton;
      public TextView msgCount;
      public View msgButton;
      public TextView shareCount;
      public View shareButton;
      public TextView status;
      public TextView name;
      public LinearLayout bottomImages;
      public LinearLayout topImages;

      public DiscoverViewHolder(View view) {
         super(view);
         image = view.findViewById(R.id.author_iv);
         name = view.findViewById(R.id.author_tv);
         date = view.findViewById(R.id.create_tv);
         deleteButton = view.findViewById(R.id.delete_btn);
         content = view.findViewById(R.id.content_tv);
         topImages = view.findViewById(R.id.top_image_ll);
         bottomImages = view.findViewById(R.id.bottom_image_ll);
         shareCount = view.findViewById(R.id.share_tv);
         msgCount = view.findViewById(R.id.msg_tv);
         addCount = view.findViewById(R.id.add_tv);
         likeCount = view.findViewById(R.id.like_tv);
         shareButton = view.findViewById(R.id.share_btn);
         msgButton = view.findViewById(R.id.msg_btn);
         addButton = view.findViewById(R.id.add_btn);
         likeButton = view.findViewById(R.id.like_btn);
         status = view.findViewById(R.id.status_tv);
      }
   }

   public DiscoverAdapter(Context context, DiscoverActionListener discoverActionListener) {
      this.context = context;
      listener = discoverActionListener;
   }

   /**
    * Fills the fixed SimpleDraweeView children of one image row: child i shows images[i] when it
    * exists, otherwise it is hidden. Every child must be a SimpleDraweeView, and images past the
    * child count are ignored. If a row has three children and two images are passed, children 0
    * and 1 show and child 2 is hidden.
    */
   public final void bindImages(LinearLayout imagesLayout, List<DiscoverPost.PostImage> images) {
      for (int i = 0; i < imagesLayout.getChildCount(); i++) {
         SimpleDraweeView simpleDraweeView = (SimpleDraweeView) imagesLayout.getChildAt(i);
         if (i < images.size()) {
            simpleDraweeView.setVisibility(View.VISIBLE);
            simpleDraweeView.setImageURI(images.get(i).url);
         } else {
            // INVISIBLE instead of GONE keeps the slot's space in the layout, so the shown images
            // stay in their positions.
            simpleDraweeView.setVisibility(View.INVISIBLE);
         }
      }
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      DiscoverViewHolder discoverViewHolder = (DiscoverViewHolder) viewHolder;
      DiscoverPost discoverPost = posts.get(position);
      discoverViewHolder.image.setImageURI(discoverPost.avatar);
      discoverViewHolder.name.setText(discoverPost.authorName);
      discoverViewHolder.date.setText(discoverPost.createTime);
      discoverViewHolder.content.setText(discoverPost.content);
      // Each count goes through TextFormatter with an empty suffix before it is shown.
      TextFormatter.appendWithSuffixAndSetText(new StringBuilder(), discoverPost.likeCount, "", discoverViewHolder.likeCount);
      TextFormatter.appendWithSuffixAndSetText(new StringBuilder(), discoverPost.shareCount, "", discoverViewHolder.shareCount);
      TextFormatter.appendWithSuffixAndSetText(new StringBuilder(), discoverPost.commentCount, "", discoverViewHolder.msgCount);
      // Only posts with a positive group id get the add button; recycled rows need it hidden
      // explicitly otherwise.
      if (discoverPost.groupId > 0) {
         discoverViewHolder.addButton.setVisibility(View.VISIBLE);
         discoverViewHolder.addButton.setOnClickListener(new GroupOpenListener(this, discoverPost));
      } else {
         discoverViewHolder.addButton.setVisibility(View.GONE);
      }
      List<DiscoverPost.PostImage> images = discoverPost.images;
      // A null or empty image list hides both image rows.
      if (images == null || images.size() <= 0) {
         discoverViewHolder.topImages.setVisibility(View.GONE);
         discoverViewHolder.bottomImages.setVisibility(View.GONE);
      } else {
         // One to three images use only the top row. With four or more, the top row takes the
         // first three and the bottom row takes images from index 3 up to, but not including,
         // index 6. With 8 images the bottom gets subList(3, 6), so images 6 and 7 are not shown.
         if (discoverPost.images.size() <= 3) {
            discoverViewHolder.topImages.setVisibility(View.VISIBLE);
            discoverViewHolder.bottomImages.setVisibility(View.GONE);
            bindImages(discoverViewHolder.topImages, discoverPost.images);
         } else {
            discoverViewHolder.topImages.setVisibility(View.VISIBLE);
            discoverViewHolder.bottomImages.setVisibility(View.VISIBLE);
            bindImages(discoverViewHolder.topImages, discoverPost.images.subList(0, 3));
            int size = discoverPost.images.size();
            // Capping at 6 keeps subList within range and limits the bottom row to three images.
            if (size > 6) {
               size = 6;
            }
            bindImages(discoverViewHolder.bottomImages, discoverPost.images.subList(3, size));
         }
      }
      int status = discoverPost.status;
      // Status 0 shows under review, 1 shows rejected, and any other value shows approved.
      if (status == 0) {
         discoverViewHolder.status.setText(R.string.status_review);
      } else if (status == 1) {
         discoverViewHolder.status.setText(R.string.status_Reject);
      } else {
         discoverViewHolder.status.setText(R.string.status_Approved);
      }
      // Listeners are rebuilt on every bind, so each click carries the post this row now shows.
      discoverViewHolder.shareButton.setOnClickListener(new ItemActionListener(this, discoverPost));
      discoverViewHolder.likeButton.setOnClickListener(new LikeClickListener(this, discoverPost));
      discoverViewHolder.msgButton.setOnClickListener(new CommentClickListener(this, discoverPost));
      discoverViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, discoverPost));
      discoverViewHolder.itemView.setOnClickListener(new EditDiscoverClickListener(this, discoverPost));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return new DiscoverViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_discover_layout, viewGroup, false));
   }

   @Override
   public int getItemCount() {
      return posts.size();
   }
}
