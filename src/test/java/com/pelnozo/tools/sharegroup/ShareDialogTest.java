/*
 * Exercises the share dialog: its ad countdown, the share button that sends the invite text to an
 * app, and what happens when the dialog is left early or an image download breaks off. install
 * adds a package-manager resolution for an intent through Robolectric's shadow, so starting that
 * intent finds an activity. The first test removes the com.whatsapp resolution after every click,
 * so later shares must fall back to the chooser.
 */
package com.pelnozo.tools.sharegroup;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.pelnozo.tools.sharegroup.ui.ImageDownloadThread;
import com.pelnozo.tools.sharegroup.ui.ShareDialogActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareDialogTest extends AppTestBase {

    /** Makes intent resolve to an activity of pkg, as an installed app (or the system's chooser) does. */
    static void install(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The stored countdown reaches the ad request; three shares each reach incrShareTimes and the third closes the dialog; the text goes to WhatsApp, or without it to the chooser. */
    @Test
    public void countdownReachesAdAndThreeSharesFinish() throws Exception {
        // A stored countdown of 2 gives two one-second ticks. After the first tick the label reads
        // 1 s and no toast has appeared; after the second it reads 0 s and the ad request has
        // reported that ads are not initialised.
        MyGroupsTest.prefs().edit().putString("advert_id", "me").putInt("reward_time", 2).commit();
        ShareDialogActivity a = launch(ShareDialogActivity.class, null);
        TextView label = a.findViewById(R.id.share_ad_tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Tap to watch an ad (auto in 1 s)", label.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Tap to watch an ad (auto in 0 s)", label.getText().toString());
        assertEquals("Ads not init!", ShadowToast.getTextOfLatestToast());
        // With checkActivities(true), Robolectric makes startActivity fail for an intent that
        // nothing resolves, so the two install calls decide where each share may go.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install(new Intent(Intent.ACTION_CHOOSER), "android");
        Intent whatsApp = new Intent(Intent.ACTION_SEND).setPackage("com.whatsapp").setType("text/plain");
        install(whatsApp, "com.whatsapp");
        for (int i = 1; i <= 3; i++) {
            assertFalse(a.isFinishing());
            a.findViewById(R.id.share_view).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            // The first click finds com.whatsapp and starts the send intent directly. Once that
            // resolution is removed, the send intent arrives wrapped in a chooser as EXTRA_INTENT,
            // with no package set.
            Intent send = i == 1 ? started : started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(i == 1 ? "com.whatsapp" : null, send.getPackage());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://applink.example/invite"));
            shadowOf(a.getPackageManager()).removeResolveInfosForIntent(whatsApp, "com.whatsapp");
        }
        assertTrue(a.isFinishing());
        // The advert_id stored above ("me") is the contributor, so three counted shares leave that
        // user record with shareTimes 3.
        waitFor("three shares counted", () -> server.users.containsKey("me") && server.users.get("me").optInt("shareTimes") == 3);
    }

    /** Rules: a dialog left before its countdown ends shows no ad later; an image download that breaks off shares nothing and keeps no file. */
    @Test
    public void leftDialogShowsNoAdAndBrokenImageIsNotShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ShareDialogActivity> left = controller(ShareDialogActivity.class, null);
        // Tapping the ad label closes the dialog before its countdown ends. After the dialog is
        // destroyed, five seconds of main-looper time pass and exactly one toast has been shown in
        // all.
        left.get().findViewById(R.id.share_ad_tv).performClick();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // share_img now points at a download that breaks off. The check then waits for the
        // ImageDownloadThread and finds that no share activity started and no promo.png is left in
        // the share cache folder.
        MyGroupsTest.prefs().edit().putString("share_img", brokenDownload("promo.png")).commit();
        ShareDialogActivity a = launch(ShareDialogActivity.class, null);
        a.findViewById(R.id.share_view).performClick();
        awaitThreads(ImageDownloadThread.class);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(a.getExternalCacheDir(), "share/promo.png").exists());
    }
}
