/*
 * Handles a click that closes ManagerGroupActivity's terms dialog without opening anything, unlike
 * ManagerAddGroupClickListener, which also starts AddGroupActivity.
 */
package app.group.listeners;

import android.view.View;

import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

public class ManagerDismissClickListener implements View.OnClickListener {
    public final ManagerGroupActivity activity;

    public ManagerDismissClickListener(ManagerGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.termsDialog.dismiss();
    }
}
