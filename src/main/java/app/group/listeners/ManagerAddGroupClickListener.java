/*
 * Handles a click in ManagerGroupActivity's terms dialog by closing the dialog and then opening
 * AddGroupActivity.
 */
package app.group.listeners;

import android.content.Intent;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.group.AddGroupActivity;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

public class ManagerAddGroupClickListener implements View.OnClickListener {
    public final ManagerGroupActivity activity;

    public ManagerAddGroupClickListener(ManagerGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed first because startActivity does not close it, so it would
        // otherwise still be showing when the user comes back.
        activity.termsDialog.dismiss();
        Intent intent = new Intent(activity, AddGroupActivity.class);
        activity.startActivity(intent);
    }
}
