/*
 * Serves as a dialog button handler for dialogs shown from ManagerGroupActivity, and keeps a
 * reference to that activity.
 */
package app.group.listeners;

import android.content.DialogInterface;

import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public final ManagerGroupActivity activity;
    public DismissDialogListener(ManagerGroupActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Closes the dialog whichever button was pressed.
        dialogInterface.dismiss();
    }
}
