/*
 * Exercises the Discover tab end to end against StubServer and checks DiscoverFeedAdapter's ad
 * placement directly. discoverTab launches MainActivity, switches to page 1 and waits for two post
 * rows. It then clicks like, share and report and checks the counters the server keeps, the
 * intents started and the shared file. It ends with a share whose image download breaks, and a
 * share made at a lowered SDK level with storage permission denied. adInterleaving fills the
 * adapter by hand and reads the item view types; in its assertions 1 marks a post and 2 an ad.
 */
package com.pelnozo.tools.sharegroup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnozo.tools.sharegroup.ui.MainActivity;
import com.pelnozo.tools.sharegroup.ui.discover.DiscoverFragment;
import com.pelnozo.tools.sharegroup.ui.group.ReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.group.ui.DiscoverFeedAdapter;
import app.model.DiscoverPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends AppTestBase {

    /** The Discover tab shows posts and counters; like and share reach the server, share sends the image (below API 23 without asking); a broken download shares nothing; report opens ReportActivity. */
    @Test
    public void discoverTab() throws Exception {
        // Calls PostScreensTest's helper to reset FileProvider roots before a share builds a
        // content URI.
        PostScreensTest.clearFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Points trend 102's first image at brokenDownload, so sharing the second row downloads a
        // body that ends midway.
        server.trends.get(102).getJSONArray("trendData").getJSONObject(0).put("url", brokenDownload("post9.png"));
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.navigation_tools).performClick();
        // Clicking the tools tab should move the pager to index 1, the Discover page.
        waitFor("the Discover page", () -> main.viewPager.getCurrentItem() == 1);
        DiscoverFragment f = (DiscoverFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof DiscoverFragment).findFirst().get();
        waitFor("the posts", () -> f.recyclerView.getChildCount() == 2);
        assertEquals(Arrays.asList("Anna", "2024-03-11 12:00:00", "Report",
                "Our chess group meets online every Friday, come and play!", "Share ", "2", "Like ", "5", "Comment ", "1",
                "Join group"), texts(f.recyclerView.getChildAt(0)));
        assertEquals("Ben", texts(f.recyclerView.getChildAt(1)).get(0));
        f.recyclerView.getChildAt(0).findViewById(R.id.like_btn).performClick();
        f.recyclerView.getChildAt(0).findViewById(R.id.share_btn).performClick();
        // The row starts at 2 shares and 5 likes, so 3 and 6 show that each click reached the
        // server exactly once.
        waitFor("like and share counted by the server", () -> server.trends.get(101).optInt("likesTimes") == 6
                && server.trends.get(101).optInt("shareTimes") == 3);
        List<String> row = texts(f.recyclerView.getChildAt(0));
        // Positions 5 and 7 hold the counts that follow the "Share " and "Like " labels in the
        // row's text list.
        assertEquals(Arrays.asList("3", "6"), Arrays.asList(row.get(5), row.get(7)));
        waitFor("the image share", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.pelnozo.tools.sharegroup.provider/share/post1.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        f.recyclerView.getChildAt(0).findViewById(R.id.report_btn).performClick();
        // No wait is needed here because report starts its activity during the click itself.
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(101, report.getIntExtra("trendId", -1));

        f.recyclerView.getChildAt(1).findViewById(R.id.share_btn).performClick();
        // Waits until every ImageDownloadThread has ended, and fails if one of them crashed on the
        // truncated body.
        awaitThreads(app.task.discover.ImageDownloadThread.class);
        // A failed download starts nothing and leaves no partial file in the share cache.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new File(main.getExternalCacheDir(), "share/post9.png").exists());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, the share still goes through here because SDK_INT is 22
        // during the click, so no runtime request is made.
        belowApi23(() -> f.recyclerView.getChildAt(0).findViewById(R.id.share_btn).performClick());
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.pelnozo.tools.sharegroup.provider/share/post1.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** DiscoverFeedAdapter puts an ad before every trend_limit-th post, ads in turn, none without ads or posts. */
    @Test
    public void adInterleaving() {
        Context app = RuntimeEnvironment.getApplication();
        // With trend_limit set to 3, an ad goes after every third post.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("trend_limit", 3).commit();
        DiscoverFeedAdapter a = new DiscoverFeedAdapter(app, null);
        a.nativeAds = Arrays.asList(new GroupRulesTest.Ad("A"), new GroupRulesTest.Ad("B"));
        // With no posts the list stays empty, even though ads are present.
        a.refreshItems();
        assertEquals(0, a.getItemCount());
        for (int i = 0; i < 10; i++) {
            a.posts.add(new DiscoverPost());
        }
        a.refreshItems();
        // Ten posts give an ad after posts 3, 6 and 9, at positions 3, 7 and 11; the tenth post
        // sits alone at 12, so there are 13 items and no ad at the end.
        assertEquals(Arrays.asList(1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 1), GroupRulesTest.types(a));
        // Ads are used in turn: A, B, then A again.
        assertEquals(Arrays.asList(a.nativeAds.get(0), a.nativeAds.get(1), a.nativeAds.get(0)),
                Arrays.asList(a.items.get(3), a.items.get(7), a.items.get(11)));
        assertEquals(a.posts.get(9), a.items.get(12));
        FrameLayout parent = new FrameLayout(app);
        RecyclerView.ViewHolder h = a.createViewHolder(parent, a.getItemViewType(7));
        // Binding position 7 shows the second ad, and its headline B lands in the first child of
        // the item view.
        a.bindViewHolder(h, 7);
        assertEquals("B", ((TextView) ((ViewGroup) h.itemView).getChildAt(0)).getText().toString());
        a.nativeAds = new ArrayList<>();
        a.refreshItems();
        // An empty ad list gives ten plain post rows.
        assertEquals(Collections.nCopies(10, 1), GroupRulesTest.types(a));
    }
}
