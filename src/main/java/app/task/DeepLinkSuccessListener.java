package app.task;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnozo.tools.sharegroup.ui.SplashActivity;
import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

/**
 * On success, opens the group named by the link's "id" query parameter and replaces the splash
 * screen.
 */
public class DeepLinkSuccessListener implements d.b.b.c.k.e {

    public final SplashActivity activity;

    public DeepLinkSuccessListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        d.b.c.g.b_2 linkData = (d.b.c.g.b_2) result;

        if (linkData != null) {
            d.b.c.g.d.a_2 targetUrl = linkData.a;

            Uri deepLink = null;

            // Either level may be null; then deepLink stays null and nothing happens.
            if (targetUrl != null && targetUrl.c != null) {
                deepLink = Uri.parse(targetUrl.c);
            }

            String value = deepLink != null ? deepLink.getQueryParameter("id") : null;
            if (!TextUtils.isEmpty(value)) {

                Intent intent = new Intent(activity, GroupDetailActivity.class);

                intent.putExtra("id", value);

                activity.startActivity(intent);

                // Cancel the pending launch task so it never runs after the splash hands off to
                // the group screen.
                activity.launchHandler.removeCallbacks(activity.launchTask);
                activity.finish();
            }
        }
    }
}
