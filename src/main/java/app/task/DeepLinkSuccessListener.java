/*
 * Handles the pending dynamic link read on the splash screen: when its deep link has a non-empty
 * "id" query parameter, it opens GroupDetailActivity with that id and closes the splash, and any
 * other result leaves the splash as it is.
 */
package app.task;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.pelnozo.tools.sharegroup.ui.SplashActivity;
import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

public class DeepLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData> {

    public final SplashActivity activity;

    public DeepLinkSuccessListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PendingDynamicLinkData linkData) {
        if (linkData != null) {
            // null when the link carries no deep link; then nothing happens.
            Uri deepLink = linkData.getLink();

            String groupId = deepLink != null ? deepLink.getQueryParameter("id") : null;
            // TextUtils.isEmpty covers both a missing parameter (null) and "id=" with no value.
            if (!TextUtils.isEmpty(groupId)) {

                Intent intent = new Intent(activity, GroupDetailActivity.class);

                intent.putExtra("id", groupId);

                activity.startActivity(intent);

                // Drops any pending post of launchTask so it does not also run after the group
                // screen has opened.
                activity.launchHandler.removeCallbacks(activity.launchTask);
                activity.finish();
            }
        }
    }
}
