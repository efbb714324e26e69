/*
 * Handles a tap on a row in the group chooser. When the adapter has a listener, it marks the row
 * checked, adds the group's name and id to the host activity's own intent, returns that intent
 * with RESULT_OK and finishes the activity.
 */
package app.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelnozo.tools.sharegroup.R;

import app.group.listeners.ManagerGroupAdapterListener;
import app.model.Comment;

public class ChooseGroupItemClickListener implements View.OnClickListener {
   public final ChooseGroupAdapter adapter;
   public final ChooseGroupAdapter.ChooseGroupViewHolder holder;
   public final Comment item;
   public ChooseGroupItemClickListener(ChooseGroupAdapter chooseGroupAdapter, ChooseGroupAdapter.ChooseGroupViewHolder chooseGroupViewHolder, Comment group) {
      adapter = chooseGroupAdapter;
      holder = chooseGroupViewHolder;
      item = group;
   }

   @Override
   public void onClick(View v) {
      // With no listener set the tap does nothing, not even the check mark.
      if (adapter.listener != null) {
         holder.checkBox.setImageResource(R.mipmap.ic_group_checked);
         // Hand the chosen group back to the calling activity and close it
         ManagerGroupAdapterListener resultListener = (ManagerGroupAdapterListener) adapter.listener;
         // Reusing getIntent keeps the extras the activity was started with next to the new
         // groupName and id.
         Intent intent = resultListener.activity.getIntent();
         intent.putExtra("groupName", item.name);
         intent.putExtra("id", item.id);
         resultListener.activity.setResult(Activity.RESULT_OK, intent);
         resultListener.activity.finish();
      }
   }
}
