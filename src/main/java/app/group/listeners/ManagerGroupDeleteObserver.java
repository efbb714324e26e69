package app.group.listeners;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import app.model.ItemInfo;

public class ManagerGroupDeleteObserver implements Observer<ItemInfo> {
    public final ManagerGroupActivity activity;

    public ManagerGroupDeleteObserver(ManagerGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ItemInfo result) {
        Toast toast;
        // code 1 marks a successful delete; refreshing is set so ManagerGroupLoadObserver
        // replaces the list instead of appending.
        if (result.code == 1) {
            activity.refreshing = true;
            // refresh list
            activity.groupViewModel.loadMyGroups(activity.advertId, true);
            toast = Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT);
        } else {
            // On failure, the server's msg is shown as the message.
            toast = Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
