/*
 * Drives whole screens under Robolectric: splash routing, deep links, the location permission
 * screen, main tabs and back, about, the web view, push notifications and search. The looper clock
 * is moved forward by hand wherever the app waits on a delay. Started activities are read from the
 * shadow application's queue of started intents. Push messages reach the app through the messaging
 * library's broadcast receiver, which is wired to bind the app's messaging service. The server,
 * launch, controller, waitFor, texts and follow members are inherited from AppTestBase.
 */
package com.pelnozo.tools.sharegroup;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.pelnozo.tools.sharegroup.services.MyFirebaseMessagingService;
import com.pelnozo.tools.sharegroup.ui.AboutActivity;
import com.pelnozo.tools.sharegroup.ui.MainActivity;
import com.pelnozo.tools.sharegroup.ui.SplashActivity;
import com.pelnozo.tools.sharegroup.ui.WebViewActivity;
import com.pelnozo.tools.sharegroup.ui.discover.DiscoverDetailActvity;
import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;
import com.pelnozo.tools.sharegroup.ui.group.SearchActivity;
import com.pelnozo.tools.sharegroup.ui.location.LocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppFlowTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same "config" preferences file the app writes, so the test can check advert_id
     * and msg_token.
     */
    private final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);

    /** First launch and a later one without location go to the location screen, with it to Main; advert id and token stored; a splash left early opens nothing. */
    @Test
    public void startRoutesAndStoresIds() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The splash is paused, stopped and destroyed before any looper time passes. Moving the
        // clock 2.5 s afterwards then shows that nothing was started.
        controller(SplashActivity.class, launcher).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first two launches have no location permission, so both are expected to go to
        // LocationActivity.
        assertEquals(LocationActivity.class.getName(), splash(launcher).getComponent().getClassName());
        assertEquals(LocationActivity.class.getName(), splash(launcher).getComponent().getClassName());
        // Once the permission is granted, the same launcher intent is expected to lead to
        // MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = splash(launcher);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        launch(MainActivity.class, next);
        waitFor("advert id", () -> !config.getString("advert_id", "").isEmpty());
        // The NEW_TOKEN intent is wrapped in a MESSAGING_EVENT intent under "wrapped_intent",
        // which is how the receiver is given it here.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("wrapped_intent",
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1")));
        waitFor("msg_token", () -> "token-1".equals(config.getString("msg_token", null)));
    }

    /** Link data with ?id=3 opens group 3's detail, and the timed routing no longer runs; a link without id routes as usual. */
    @Test
    public void deepLinkOpensGroup() {
        // link() puts the deep link inside DynamicLinkData, and the splash is expected to finish
        // once the link is answered.
        SplashActivity splash = launch(SplashActivity.class, link("https://www.linkhub.example/?id=3"));
        waitFor("the link's answer", splash::isFinishing);
        // Moving the clock 2.5 s past the finish shows that the timed routing has been cancelled,
        // because only one activity may be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        Activity detail = launch(GroupDetailActivity.class, next);
        waitFor("group 3", () -> texts(detail.getWindow().getDecorView()).contains("Chess Club"));
        // The request log is expected to show the lookup of group 3 by the id from the link.
        assertTrue(server.requests.contains("findGroupItemById {id=3}"));
        // A link with no id parameter falls back to the normal route, which here is
        // LocationActivity because no permission is granted.
        assertEquals(LocationActivity.class.getName(), splash(link("https://www.linkhub.example/")).getComponent().getClassName());
    }

    /** Next without permission (also after a denial) shows the hint; granted or already held, Next opens Main; Skip opens Main. */
    @Test
    public void locationScreen() {
        LocationActivity loc = launch(LocationActivity.class, null);
        loc.findViewById(R.id.next_btn).performClick();
        // The first Next is pressed before any permission request.
        assertEquals(app.getString(R.string.request_location_permission), ShadowToast.getTextOfLatestToast());
        answerPermission(loc, PackageManager.PERMISSION_DENIED);
        loc.findViewById(R.id.next_btn).performClick();
        // A denial still shows the hint on Next, which makes two toasts, and the screen stays
        // open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(loc.isFinishing());
        answerPermission(loc, PackageManager.PERMISSION_GRANTED);
        loc.findViewById(R.id.next_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(loc));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationActivity held = launch(LocationActivity.class, null);
        // While the permission is held, pressing request asks for nothing, as shown by
        // getLastRequestedPermission staying null.
        held.findViewById(R.id.request_btn).performClick();
        assertNull(shadowOf(held).getLastRequestedPermission());
        held.findViewById(R.id.next_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(held));
        LocationActivity skip = launch(LocationActivity.class, null);
        skip.findViewById(R.id.skip_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(skip));
    }

    /** Bottom bar and pager follow each other; Back twice within 2 s finishes, a Back after 2 s only warns again. */
    @Test
    public void mainTabsAndBack() {
        MainActivity main = launch(MainActivity.class, null);
        BottomNavigationView bar = main.findViewById(R.id.navigation);
        // The tab and the pager are expected to follow each other in both directions: the mine tab
        // moves the pager to page 2, and page 1 selects the tools tab.
        main.findViewById(R.id.navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.viewPager.getCurrentItem());
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_tools, bar.getSelectedItemId());
        back(main);
        assertEquals("Press  again to exit", ShadowToast.getTextOfLatestToast());
        // Moving lastBackPressTime 2.5 s back puts the earlier press outside the 2 s window, so
        // the next Back warns again and does not finish.
        main.lastBackPressTime -= 2500;
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This Back comes right after the previous one, inside the window, so the activity
        // finishes.
        back(main);
        assertTrue(main.isFinishing());
    }

    /** About shows the version; the e-mail row starts a mailto intent. */
    @Test
    public void aboutShowsVersionAndMails() {
        AboutActivity about = launch(AboutActivity.class, null);
        assertTrue(texts(about.getWindow().getDecorView()).contains("V1.8"));
        // The email row's click is expected to start an ACTION_SENDTO intent with a mailto Uri.
        about.findViewById(R.id.email_rv).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    /** WebViewActivity.start shows the given title and loads the given url. */
    @Test
    public void webViewLoadsUrl() {
        Activity host = launch(AboutActivity.class, null);
        WebViewActivity.start(host, "Term of use", "https://www.site.example/tos.html");
        // follow is given the host so it can pick up the activity the host started.
        WebViewActivity web = (WebViewActivity) follow(host);
        assertEquals("Term of use", web.getSupportActionBar().getTitle());
        // The shadow WebView records the last URL passed to loadUrl, so no page has to load.
        assertEquals("https://www.site.example/tos.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** A push message posts one notification whose intent opens the post; a message without id posts none. */
    @Test
    public void pushMessagePostsNotification() {
        // Fresco is set up before any message arrives, because a notification's image is loaded
        // from the test server.
        hostImageDecoding();
        String img = "http://127.0.0.1:" + server.port() + "/files/group1.png";
        // The message with id "x" is expected to post nothing, so exactly one notification remains
        // after the second one.
        deliver(message("Bad", "x", img));
        deliver(message("Chess tonight", "101", img));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
        // The id arrives as the text "101" and is read back from the content intent as the int
        // 101.
        assertEquals(101, open.getIntExtra("id", 0));
        // Resolving the intent through the package manager checks that the intent really targets
        // the detail activity.
        assertEquals(DiscoverDetailActvity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        launch(DiscoverDetailActvity.class, open);
        // Opening the detail screen with that intent is expected to fetch post 101 from the
        // server.
        waitFor("post 101 fetched", () -> server.requests.contains("findTrendById {id=101}"));
    }

    /** SearchActivity returns the typed keyword with the caller's intent, or cancels when empty. */
    @Test
    public void searchReturnsKeyword() {
        // The "from" extra is expected to come back unchanged in the result intent.
        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra("from", "home"));
        ((EditText) search.findViewById(R.id.search_edittext)).setText("chess");
        search.findViewById(R.id.search_btn).performClick();
        ShadowActivity s = shadowOf(search);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals("chess", s.getResultIntent().getStringExtra("keyword"));
        assertEquals("home", s.getResultIntent().getStringExtra("from"));
        assertTrue(search.isFinishing());
        // A launch with no text and no extras is expected to cancel and finish.
        SearchActivity empty = launch(SearchActivity.class, null);
        empty.findViewById(R.id.search_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertTrue(empty.isFinishing());
    }

    /** The host's part: Fresco's native memory chunks (libimagepipeline) and bitmap reuse are missing on the JVM host. */
    private void hostImageDecoding() {
        // BUFFER_MEMORY keeps Fresco off native memory chunks. The decoder builds the bitmap with
        // BitmapFactory and wraps it with rotation 0 and the quality it is given.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0)).build());
    }

    /**
     * Asserts that the activity is finishing and returns the class of the next activity it
     * started, which also takes that intent off the queue.
     */
    private static String started(Activity a) {
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Launches a splash, moves the clock 2.5 s so its timed routing runs, and returns the intent
     * it started. That intent is taken off the queue, so later checks start from an empty queue.
     */
    private Intent splash(Intent intent) {
        SplashActivity s = launch(SplashActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(s.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The outer Uri is the short link, and the deep link travels as serialized DynamicLinkData
     * bytes under the extra key the dynamic links library reads.
     */
    private static Intent link(String deepLink) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.linkhub.example/abc"));
        return i.putExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", SafeParcelableSerializer.serializeToBytes(
                new DynamicLinkData("https://links.linkhub.example/abc", deepLink, 0, 0L, null, null)));
    }

    /**
     * Robolectric only records permission requests, so the test checks that coarse location was
     * asked for and then gives the answer to onRequestPermissionsResult itself.
     */
    private static void answerPermission(LocationActivity loc, int result) {
        loc.findViewById(R.id.request_btn).performClick();
        ShadowActivity.PermissionsRequest r = shadowOf(loc).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, r.requestedPermissions[0]);
        loc.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {result});
    }

    private static void back(Activity a) {
        // Only a key-down event is sent, and the test expects that to be enough to trigger the
        // back handling.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Each message gets a new random google.message_id, so no two deliveries share one.
     */
    private static Intent message(String text, String id, String imgUrl) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", UUID.randomUUID().toString())
                .putExtra("text", text).putExtra("id", id).putExtra("imgUrl", imgUrl);
    }

    /** Hands intent to the messaging library's receiver, which binds the app's messaging service as Android would. */
    private void deliver(Intent intent) {
        // The shadow is told to answer a bind for MESSAGING_EVENT with a real
        // MyFirebaseMessagingService binder, so the receiver's bind reaches the app's service.
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MyFirebaseMessagingService.class),
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onBind(bind));
        // setClass changes the intent passed in and aims it at FirebaseInstanceIdReceiver, so the
        // broadcast goes to that receiver alone.
        app.sendBroadcast(intent.setClass(app, FirebaseInstanceIdReceiver.class));
    }
}
