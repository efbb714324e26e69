/*
 * A click on the home banner opens ShareDialogActivity from the adapter's context and logs a
 * CLICK_BANNER analytics event.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnozo.tools.sharegroup.ui.ShareDialogActivity;

/**
 * The home banner invites the user to share the app.
 */
public class BannerClickListener implements View.OnClickListener {
    public final HomeAdapter adapter;

    public BannerClickListener(HomeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ShareDialogActivity.class);
        // The event is logged with no parameters, before the screen starts.
        FirebaseAnalytics.getInstance(adapter.context).logEvent("CLICK_BANNER", null);
        adapter.context.startActivity(intent);
    }
}
