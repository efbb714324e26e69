package app.task;

import com.pelnozo.tools.sharegroup.ui.SplashActivity;

/**
 * Failure listener for the splash screen that keeps a reference to its activity.
 */
public class SplashFailureListener implements d.b.b.c.k.d_2 {

    public final SplashActivity activity;

    public SplashFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Exception exception) {
        // Failures are ignored.
    }
}
