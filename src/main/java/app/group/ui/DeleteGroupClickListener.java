/*
 * Asks for confirmation before a managed group is deleted. On tap it builds an AlertDialog on the
 * owning ManagerGroupActivity, stores it in that activity's dialog field and shows it.
 */
package app.group.ui;

import android.app.AlertDialog;
import android.view.View;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.group.listeners.DismissDialogListener;
import app.group.listeners.ManagerGroupConfirmListener;
import app.group.listeners.ManagerGroupItemListener;
import app.model.Comment;

public class DeleteGroupClickListener implements View.OnClickListener {
   public final ManagedGroupAdapter owner;
   public final Comment group;
   public DeleteGroupClickListener(ManagedGroupAdapter managedGroupAdapter, Comment group) {
      owner = managedGroupAdapter;
      this.group = group;
   }

   @Override
   public void onClick(View v) {
      ManagedGroupAdapter.ManagedGroupListener managedGroupListener = owner.listener;
      // With no listener set nothing happens; when set it must be a ManagerGroupItemListener, as
      // the cast requires.
      if (managedGroupListener != null) {
         ManagerGroupActivity activity = ((ManagerGroupItemListener) managedGroupListener).activity;
         // The confirmation dialog is built for this row's group on each tap
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setTitle(R.string.delete);
         builder.setMessage(R.string.dialog_delete_msg);
         // ManagerGroupConfirmListener runs for the button labelled agree and
         // DismissDialogListener for the one labelled cancel, whichever dialog slot each sits in.
         builder.setNegativeButton(R.string.agree, new ManagerGroupConfirmListener(activity, group));
         builder.setPositiveButton(R.string.cancel, new DismissDialogListener(activity));
         // The new dialog replaces any dialog stored earlier in the activity's field.
         activity.dialog = builder.create();
         activity.dialog.show();
      }
   }
}
