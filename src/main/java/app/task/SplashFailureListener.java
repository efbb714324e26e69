/*
 * Failure callback holding a SplashActivity; onFailure takes no action, so a failed task leaves
 * the splash screen as it is.
 */
package app.task;

import com.google.android.gms.tasks.OnFailureListener;
import com.pelnozo.tools.sharegroup.ui.SplashActivity;

public class SplashFailureListener implements OnFailureListener {

    public final SplashActivity activity;

    public SplashFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception) {
        // Failures are ignored.
    }
}
