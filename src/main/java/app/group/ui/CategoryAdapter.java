/*
 * Feeds a RecyclerView with one row per UserInfo entry, inflating item_category for each new
 * holder and filling its image from iconUrl and its title from name. Each bind attaches a new
 * CategoryClickListener, which reads this adapter's context to start the category screen.
 */
package app.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelnozo.tools.sharegroup.R;

import java.util.ArrayList;
import java.util.List;

import app.model.UserInfo;

/**
 * Shows one row per category, with its icon as the image and its name as the title. Tapping a row opens
 * that category's groups.
 */
public class CategoryAdapter extends RecyclerView.Adapter {
   public List<UserInfo> categories = new ArrayList<>();
   public Context context;

   public class CategoryViewHolder extends RecyclerView.ViewHolder {
      public SimpleDraweeView image;
      public TextView name;

      /**
       * Looks up both child views once per holder, so binds do not repeat findViewById.
       */
      public CategoryViewHolder(View view) {
         super(view);
         image = view.findViewById(R.id.category_iv);
         name = view.findViewById(R.id.category_tv);
      }
   }

   /**
    * The caller's list is kept by reference, so later changes to it reach the rows only after the
    * adapter is notified.
    */
   public CategoryAdapter(Context context, List<UserInfo> categories) {
      this.context = context;
      this.categories = categories;
      notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
      CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
      UserInfo category = categories.get(position);
      categoryViewHolder.image.setImageURI(category.iconUrl);
      categoryViewHolder.name.setText(category.name);
      categoryViewHolder.itemView.setOnClickListener(new CategoryClickListener(this, category));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, viewGroup, false));
   }

   @Override
   public int getItemCount() {
      return categories.size();
   }
}
