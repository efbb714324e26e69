package app.task;

import com.pelnozo.tools.sharegroup.ui.ShareDialogActivity;

/**
 * Keeps the share dialog activity for its base class's callbacks and adds no behaviour.
 */
public class ShareDialogListener extends d.b.b.c.a.b0.b_2 {

    public final ShareDialogActivity activity;

    public ShareDialogListener(ShareDialogActivity activity) {
        this.activity = activity;
    }
}
