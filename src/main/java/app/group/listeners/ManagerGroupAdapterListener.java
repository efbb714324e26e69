/*
 * Ties ChooseGroupAdapter's listener interface to ManagerGroupActivity; the class declares no
 * callbacks of its own and only stores the activity.
 */
package app.group.listeners;

import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.group.ui.ChooseGroupAdapter;

public class ManagerGroupAdapterListener implements ChooseGroupAdapter.ChooseGroupListener {

    public final ManagerGroupActivity activity;

    public ManagerGroupAdapterListener(ManagerGroupActivity activity) {
        this.activity = activity;
    }
}
