/*
 * Handles the button on the delete-group confirmation dialog: it closes the dialog, then starts a
 * DeleteItemTask on a new thread with the activity's view model, its advertId and the group's id.
 */
package app.group.listeners;

import android.content.DialogInterface;

import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.group.tasks.DeleteItemTask;
import app.model.Comment;

// confirm delete group
public class ManagerGroupConfirmListener implements DialogInterface.OnClickListener {
    public final ManagerGroupActivity activity;
    public final Comment group;

    public ManagerGroupConfirmListener(ManagerGroupActivity activity, Comment group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // A new Thread is made on every click, so onClick returns to the UI thread at once.
        new Thread(new DeleteItemTask(activity.groupViewModel, activity.advertId, group.id)).start();
    }
}
