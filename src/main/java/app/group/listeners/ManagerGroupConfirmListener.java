package app.group.listeners;

import android.content.DialogInterface;

import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.group.tasks.DeleteItemTask;
import app.model.Comment;
import app.group.tasks.TrendViewModel;

// confirm delete group
public class ManagerGroupConfirmListener implements DialogInterface.OnClickListener {
    public final ManagerGroupActivity activity;
    public final Comment comment;

    public ManagerGroupConfirmListener(ManagerGroupActivity activity, Comment comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog closes before the delete starts.
        dialogInterface.dismiss();
        TrendViewModel viewModel = activity.groupViewModel;
        String advertId = activity.advertId;
        int groupId = comment.id;
        // DeleteItemTask runs on a new thread so the click handler returns at once; advertId and
        // the id are taken now.
        new Thread(new DeleteItemTask(viewModel, advertId, groupId)).start();
    }
}
