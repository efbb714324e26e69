package com.pelnozo.tools.sharegroup;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelnozo.tools.sharegroup.ui.ShareDialogActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareDialogTest extends AppTestBase {

    /** Job 18: the stored countdown reaches the ad request; three shares each reach incrShareTimes and the third closes the dialog. */
    @Test
    public void countdownReachesAdAndThreeSharesFinish() throws Exception {
        MyGroupsTest.prefs().edit().putString("advert_id", "me").putInt("reward_time", 2).commit();
        ShareDialogActivity a = launch(ShareDialogActivity.class, null);
        TextView label = a.findViewById(R.id.share_ad_tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Tap to watch an ad (auto in 1 s)", label.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Tap to watch an ad (auto in 0 s)", label.getText().toString());
        assertEquals("Ads not init!", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 3; i++) {
            assertFalse(a.isFinishing());
            a.findViewById(R.id.share_view).performClick();
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("https://applink.example/invite"));
        }
        assertTrue(a.isFinishing());
        waitFor("three shares counted", () -> server.users.containsKey("me") && server.users.get("me").optInt("shareTimes") == 3);
    }
}
