/*
 * Ties ManagedGroupAdapter's item listener interface to ManagerGroupActivity; no callback bodies
 * are defined here, only the stored activity reference.
 */
package app.group.listeners;

import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.group.ui.ManagedGroupAdapter;

public class ManagerGroupItemListener implements ManagedGroupAdapter.ManagedGroupListener {
    public final ManagerGroupActivity activity;

    public ManagerGroupItemListener(ManagerGroupActivity activity) {
        this.activity = activity;
    }
}
