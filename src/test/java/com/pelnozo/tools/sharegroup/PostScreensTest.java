/*
 * Tests the post screens. DiscoverDetailActvity covers the post, paged comments, commenting, join
 * and report. AddDiscoverActivity covers validation, image pick, location and upload.
 * MyDiscoverActivity covers editing and listing one's own posts, and ImagePreviewActivity covers
 * download and share. Each test seeds the server and the "config" preferences, launches a screen,
 * and then drives it by clicks, receiveResult and idling the main looper, polling with waitFor
 * where the work runs on other threads. FileProvider's static root cache is cleared before a
 * share, so content URIs resolve against the current test's directories.
 */
package com.pelnozo.tools.sharegroup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnozo.tools.sharegroup.ui.discover.AddDiscoverActivity;
import com.pelnozo.tools.sharegroup.ui.discover.DiscoverDetailActvity;
import com.pelnozo.tools.sharegroup.ui.discover.ImagePreviewActivity;
import com.pelnozo.tools.sharegroup.ui.discover.MyDiscoverActivity;
import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.group.tasks.TrendViewModel;
import app.model.DiscoverPost;
import app.task.discover.TrendUploadTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostScreensTest extends AppTestBase {

    /**
     * Returns an editor, so callers must commit.
     */
    private static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
    }

    /** Opened by id as the push opens it, the post and its comments load by page; a comment is stored and the list reloads; join opens the post's group; comment and report work before the post has loaded. */
    @Test
    public void postDetail() throws Exception {
        // Ten extra comments on post 101 fill the first page, so that scrolling to its end loads a
        // second page that brings the list to 11.
        for (int i = 0; i < 10; i++) {
            server.comments.add(new JSONObject().put("trendId", 101).put("familyName", "Uli").put("photoUrl", "")
                    .put("comment", "Old " + i).put("createTime", "2024-03-10 10:00:00"));
        }
        prefs().putString("advert_id", "me").putString("userName", "Zoe").commit();
        // Resolving the push action through the package manager proves the manifest routes it to
        // DiscoverDetailActvity.
        Intent push = new Intent("DISCOVER_DETAIL_ACTION").putExtra("id", 101);
        assertEquals(DiscoverDetailActvity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(push, 0).activityInfo.name);
        DiscoverDetailActvity d = launch(DiscoverDetailActvity.class, push);
        waitFor("the post and its first comments", () -> d.adapter != null && d.adapter.comments.size() == 10);
        assertTrue(texts(d.recyclerView.getChildAt(0)).contains("Our chess group meets online every Friday, come and play!"));
        // The smooth scroll only reaches the end once the main looper advances, and that is what
        // triggers the next page load.
        d.recyclerView.smoothScrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the second page", () -> d.adapter.comments.size() == 11);
        assertEquals("See you on Friday.", d.adapter.comments.get(0).content);
        // The comment count is read before sending. After the send it must be one higher, and the
        // list must reload back to a single page of 10.
        int count = Integer.parseInt(d.msgTv.getText().toString());
        d.findViewById(R.id.msg_btn).performClick();
        d.commentEdit.setText("Count me in!");
        d.commentDialog.findViewById(R.id.send_btn).performClick();
        waitFor("the reloaded comments", () -> d.adapter.comments.size() == 10);
        assertEquals(count + 1 + "", d.msgTv.getText().toString());
        d.recyclerView.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1, the first comment below the post header, must show the signed-in user's name
        // and the new text.
        assertEquals(Arrays.asList("Zoe", "Count me in!"), texts(d.recyclerView.findViewHolderForAdapterPosition(1).itemView).subList(0, 2));
        JSONObject c = server.comments.get(server.comments.size() - 1);
        assertEquals(Arrays.asList(101, "me"), Arrays.asList(c.optInt("trendId"), c.optString("contributor")));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        d.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        d.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.join_btn).performClick();
        Intent group = shadowOf(d).getNextStartedActivity();
        // Join on the header opens GroupDetailActivity with the post's group id as a string extra
        // "id".
        assertEquals(Arrays.asList(GroupDetailActivity.class.getName(), "3"), Arrays.asList(group.getComponent().getClassName(), group.getStringExtra("id")));

        DiscoverDetailActvity early;
        // While the test holds the server's monitor, the screen for post 102 takes a comment and a
        // report before its load has completed. The wait below then checks that the early comment
        // still ends up listed.
        synchronized (server) {
            early = launch(DiscoverDetailActvity.class, new Intent().putExtra("id", 102).putExtra("showComment", true));
            early.commentEdit.setText("First!");
            early.commentDialog.findViewById(R.id.send_btn).performClick();
            // The report menu item starts a screen that receives the post id as "trendId".
            shadowOf(early).clickMenuItem(R.id.menu_add);
            assertEquals(102, shadowOf(early).getNextStartedActivity().getIntExtra("trendId", -1));
        }
        waitFor("the early comment", () -> early.adapter != null && early.adapter.comments.stream().anyMatch(x -> "First!".equals(x.content)));
    }

    /** Without sign-in the prompt shows; 20 characters, or fewer images than image_limit, are refused; an unreadable pick or a failed upload changes nothing; a location fix shows its city; a post with a picked image uploads. */
    @Test
    public void addPost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prefs().putString("advert_id", "me").commit();
        AddDiscoverActivity a = launch(AddDiscoverActivity.class, null);
        a.contentEdit.setText("A post that is long enough to send");
        // With an advert id but no userName, submit shows the login dialog instead of sending.
        a.findViewById(R.id.submit_btn).performClick();
        assertTrue(a.loginDialog.isShowing());
        prefs().putString("userName", "Zoe").commit();
        // Exactly 20 characters is refused with the hint, so the minimum is 21.
        a.contentEdit.setText("Twenty characters!!!");
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.add_discover_hint), ShadowToast.getTextOfLatestToast());
        // With image_limit at 1 and no image picked, a 21-character post is still refused, with
        // the limit in the message.
        prefs().putInt("image_limit", 1).commit();
        a.contentEdit.setText("Twenty-one characters");
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.add_discover_image_limit, 1), ShadowToast.getTextOfLatestToast());
        // Below API 23 the pick starts without a permission request. The returned uri names a file
        // that does not exist, so no image path is stored.
        belowApi23(() -> a.findViewById(R.id.iv1).performClick());
        Intent unread = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(unread, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(a.getCacheDir(), "gone.png"))));
        assertNull(a.imagePaths[0]);
        // api.base is pointed at an unreachable address only for this synchronous run of
        // TrendUploadTask, and restored before idling so later requests reach the server. The
        // failed upload must leave the screen open.
        System.setProperty("api.base", unreachableBase());
        new TrendUploadTask(a, new ArrayList<>(), new HashMap<>()).run();
        System.setProperty("api.base", "http://127.0.0.1:" + server.port());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        a.findViewById(R.id.add_location_rl).performClick();
        // The location result is delivered straight to the activity's listener, and its city must
        // show in cityTv.
        a.onLocationChanged(HomeTest.newYork());
        assertEquals("New York", a.cityTv.getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.iv1).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Once read permission is held, the pick uses ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(a.getCacheDir(), "picked.png");
        // The server's post1.png bytes are written to a real file, so the picked image can be read
        // and uploaded.
        Files.write(picked.toPath(), server.files.get("post1.png"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        a.findViewById(R.id.submit_btn).performClick();
        waitFor("the upload", a::isFinishing);
        assertEquals(app.getString(R.string.add_discovery_success), ShadowToast.getTextOfLatestToast());
        TrendViewModel feed = new TrendViewModel();
        // A fresh TrendViewModel reads the server's listing. The first post must be the new one,
        // with the signed-in name and one image.
        feed.loadTrends("", true);
        waitFor("the server's listing", () -> feed.trends.getValue() != null);
        DiscoverPost listed = feed.trends.getValue().get(0);
        assertEquals(Arrays.asList("Twenty-one characters", "Zoe", 1), Arrays.asList(listed.content, listed.authorName,
                listed.images.size()));
        String url = listed.images.get(0).url;
        // The image URL's last path segment names a stored file that must not be empty.
        assertTrue(server.files.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
    }

    /** A tapped own post opens the editor with its text, and saving sends updateMyTrend. */
    @Test
    public void editPost() {
        // A userName is stored, so the screen treats the owner as signed in.
        prefs().putString("advert_id", "seed-owner").putString("userName", "Anna").commit();
        MyDiscoverActivity m = launch(MyDiscoverActivity.class, null);
        waitFor("my posts", () -> m.recyclerView.getChildCount() > 1);
        m.recyclerView.getChildAt(0).performClick();
        // Tapping an own post opens the editor prefilled with post 103's text.
        AddDiscoverActivity a = (AddDiscoverActivity) follow(m);
        assertEquals("Study tips for the exam season, share yours in the comments.", a.contentEdit.getText().toString());
        a.contentEdit.setText("Study tips for the exam season, updated.");
        a.findViewById(R.id.submit_btn).performClick();
        waitFor("the update", a::isFinishing);
        assertEquals("Study tips for the exam season, updated.", server.trends.get(103).optString("text"));
        // Saving goes through updateMyTrend with id=103 and changes the server's stored text.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("updateMyTrend ") && r.contains("id=103")));
    }

    /** Own posts show with status; a post not approved refuses actions; delete asks, then the list reloads. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void myPosts() throws Exception {
        // Post 103 gets status 0, which the first row must show as under review.
        server.trends.get(103).put("status", 0);
        prefs().putString("advert_id", "seed-owner").commit();
        MyDiscoverActivity m = launch(MyDiscoverActivity.class, null);
        waitFor("my posts", () -> m.recyclerView.getChildCount() == 3);
        assertEquals(Arrays.asList("Under review", "Approved", "Approved"), Arrays.asList(status(m, 0), status(m, 1), status(m, 2)));
        ViewGroup row = (ViewGroup) m.recyclerView.getChildAt(0);
        for (int id : new int[] {R.id.like_btn, R.id.share_btn, R.id.msg_btn}) {
            // The toasts are reset on each pass, so every assertion sees the toast from its own
            // click.
            ShadowToast.reset();
            row.findViewById(id).performClick();
            assertEquals(m.getString(R.string.operate_fail), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused actions started a screen.
        assertNull(shadowOf(m).getNextStartedActivity());
        row.findViewById(R.id.delete_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.delete_discover_msg), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes post 103 on the server and reloads the list down to two rows.
        waitFor("the reloaded list", () -> m.recyclerView.getChildCount() == 2 && !server.trends.containsKey(103));
        assertEquals(m.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The refused like and share sent no counter update.
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("incrTrend")));
    }

    /** FileProvider keeps its roots in a static cache, which holds the first test's directories. */
    static void clearFileProviderRoots() throws Exception {
        // sCache is a static map from authority to roots. Clearing it makes the next URI lookup
        // rebuild the roots from the current context's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static String status(MyDiscoverActivity m, int i) {
        // The first text inside the row's status view.
        return texts(m.recyclerView.getChildAt(i).findViewById(R.id.status_tv)).get(0);
    }

    /** The tapped image's preview pages the post's images; download enqueues a request; share downloads and shares. */
    @Test
    public void preview() throws Exception {
        DiscoverDetailActvity d = launch(DiscoverDetailActvity.class, new Intent().putExtra("id", 102));
        waitFor("the post", () -> d.recyclerView.getChildCount() > 0);
        RecyclerView.ViewHolder header = d.recyclerView.findViewHolderForAdapterPosition(0);
        ((ViewGroup) header.itemView.findViewById(R.id.images_content_ll)).getChildAt(1).performClick();
        // Tapping the second image opens the preview on page 1 of 2.
        ImagePreviewActivity p = (ImagePreviewActivity) follow(d);
        assertEquals(Arrays.asList(2, 1), Arrays.asList(p.viewPager.getAdapter().getCount(), p.viewPager.getCurrentItem()));
        String url = p.post.images.get(1).url;
        p.findViewById(R.id.download_btn).performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) p.getSystemService(Context.DOWNLOAD_SERVICE));
        // Download enqueues exactly one DownloadManager request, for the image URL, titled with
        // the file name post3.png.
        assertEquals(1, dm.getRequestCount());
        assertEquals(Uri.parse(url), shadowOf(dm.getRequest(0)).getUri());
        assertEquals("post3.png", shadowOf(dm.getRequest(0)).getTitle().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Write permission is granted and the roots cleared before sharing, so the file is saved
        // under this test's external cache.
        clearFileProviderRoots();
        p.findViewById(R.id.share_btn).performClick();
        waitFor("the share", () -> shadowOf(p).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(p).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND), Arrays.asList(chooser.getAction(), send.getAction()));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pelnozo.tools.sharegroup.provider/share/post3.png", stream.toString());
        // The shared file must hold exactly the server's bytes.
        assertArrayEquals(server.files.get("post3.png"), Files.readAllBytes(new File(p.getExternalCacheDir(), "share/post3.png").toPath()));
        // The share is reported to the server, whose share counter for post 102 must reach 7.
        waitFor("the share count", () -> server.trends.get(102).optInt("shareTimes") == 7);
    }
}
