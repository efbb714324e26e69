/*
 * Tests MainActivity's third page, MineFragment, through two flows. The first shares the
 * configured image, downloaded by a FileDownloadThread and handed out through FileProvider. The
 * second is Google Sign-In, which stores the profile in the "config" preferences and uploads it to
 * server.users. account writes a SafeParcelable parcel by hand and reads it back through CREATOR,
 * so the sign-in result can be built without running the sign-in flow. mine switches pages through
 * the bottom bar and returns the fragment. Within each test the steps run in order and share the
 * same activity, preferences and server.
 */
package com.pelnozo.tools.sharegroup;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.pelnozo.tools.sharegroup.ui.AboutActivity;
import com.pelnozo.tools.sharegroup.ui.MainActivity;
import com.pelnozo.tools.sharegroup.ui.WebViewActivity;
import com.pelnozo.tools.sharegroup.ui.discover.MyDiscoverActivity;
import com.pelnozo.tools.sharegroup.ui.group.JoinedGroupActivity;
import com.pelnozo.tools.sharegroup.ui.mine.MineFragment;

import app.share.net.FileDownloadThread;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    /** The account Google Sign-In hands back (SafeParcelable fields 1-12). */
    static GoogleSignInAccount account(String email, String name, String family, String photo) {
        // The parcel follows the SafeParcelable layout: an object header, then each field tagged
        // with its id, then finishObjectHeader, which fills in the total length.
        Parcel p = Parcel.obtain();
        int h = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeInt(p, 1, 3);
        SafeParcelWriter.writeString(p, 2, "42", false);
        SafeParcelWriter.writeString(p, 4, email, false);
        SafeParcelWriter.writeString(p, 5, name, false);
        SafeParcelWriter.writeParcelable(p, 6, Uri.parse(photo), 0, false);
        // Long.MAX_VALUE / 1000 keeps the expiry far off while leaving room to multiply it by 1000
        // without overflowing a long.
        SafeParcelWriter.writeLong(p, 8, Long.MAX_VALUE / 1000);
        SafeParcelWriter.writeString(p, 9, "42", false);
        // An empty scope list is written rather than leaving field 10 out.
        SafeParcelWriter.writeTypedList(p, 10, new ArrayList<Scope>(), false);
        SafeParcelWriter.writeString(p, 12, family, false);
        SafeParcelWriter.finishObjectHeader(p, h);
        // Rewinds the parcel, so that createFromParcel starts reading at the header.
        p.setDataPosition(0);
        return GoogleSignInAccount.CREATOR.createFromParcel(p);
    }

    /** Main's third page, opened from the bottom bar. */
    static MineFragment mine(MainActivity a) {
        a.findViewById(R.id.navigation_mine).performClick();
        // The page switch can finish after the click returns, so the test waits for page index 2
        // before searching the fragments.
        waitFor("mine page", () -> a.viewPager.getCurrentItem() == 2);
        MineFragment f = null;
        // Keeps the last MineFragment found, or returns null if there is none.
        for (Fragment x : a.getSupportFragmentManager().getFragments()) if (x instanceof MineFragment) f = (MineFragment) x;
        return f;
    }

    /** The configured image is downloaded and shared (below API 23 without asking); a broken download, or one the user leaves, shares nothing; without WhatsApp the text goes to the chooser. */
    @Test
    public void shareAppSendsTheConfiguredImage() throws Exception {
        // Clears the static root cache, so the content URI is built from this test's cache
        // directories.
        PostScreensTest.clearFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = MyGroupsTest.prefs();
        ActivityController<MainActivity> main = controller(MainActivity.class, null);
        MainActivity a = main.get();
        // share_img arrives through the server's config. The share button reads it, so clicking
        // earlier would take the empty-image path.
        waitFor("the share config", () -> !prefs.getString("share_img", "").isEmpty());
        View share = mine(a).getView().findViewById(R.id.share_btn);
        // Run as if below API 23, the click needs no storage permission. awaitThreads then waits
        // for the download thread to end before the started intent is read.
        belowApi23(share::performClick);
        awaitThreads(FileDownloadThread.class);
        // The started intent is a chooser wrapping the send intent. The image is shared as a
        // content URI under the provider's share path with the name share.png.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.pelnozo.tools.sharegroup.provider/share/share.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // From here the click runs at the normal API level, so the permission is granted for the
        // storage check to pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // share_img now points at brokenDownload's URL. Once the thread ends, no activity may
        // start and no partial promo.png may remain in the share cache.
        prefs.edit().putString("share_img", brokenDownload("promo.png")).commit();
        share.performClick();
        awaitThreads(FileDownloadThread.class);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(a.getExternalCacheDir(), "share/promo.png").exists());

        // An empty share_img takes the text-only path. checkActivities(true) makes startActivity
        // fail for intents nothing resolves, so only the chooser installed below can start.
        prefs.edit().putString("share_img", "").commit();
        shadowOf(app).checkActivities(true);
        ShareDialogTest.install(new Intent(Intent.ACTION_CHOOSER), "android");
        share.performClick();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent names no package, and its text ends with /invite.
        assertEquals(Arrays.asList(null, true), Arrays.asList(send.getPackage(), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/invite")));
        shadowOf(app).checkActivities(false);

        // A real image on the server, downloaded while the activity is torn down.
        prefs.edit().putString("share_img", "http://127.0.0.1:" + server.port() + "/files/group1.png").commit();
        // The click, the wait for a live FileDownloadThread, and pause, stop and destroy all run
        // while the test holds the server's monitor. The later assertion expects the finished
        // download to start nothing for the destroyed activity.
        synchronized (server) {
            share.performClick();
            waitFor("the download", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof FileDownloadThread));
            main.pause().stop().destroy();
        }
        awaitThreads(FileDownloadThread.class);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** On Main's third page, a sign-in result stores and shows the profile and uploads the user; each button opens its screen. */
    @Test
    public void signInStoresShowsAndUploadsUserAndButtonsOpenScreens() throws Exception {
        SharedPreferences prefs = MyGroupsTest.prefs();
        // "me" is the advert id under which the uploaded user must appear in server.users.
        prefs.edit().putString("advert_id", "me").commit();
        MainActivity a = launch(MainActivity.class, null);
        MineFragment f = mine(a);
        f.getView().findViewById(R.id.login_btn).performClick();
        // The login button starts the sign-in hub for a result. receiveResult then delivers the
        // account and the success status under the extra keys that the sign-in library reads.
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account("ann@mail.example", "Ann Lee", "Lee", "http://img.example/ann.png"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // The profile is stored as email, userName and userIcon in the "config" preferences.
        assertEquals("ann@mail.example Ann Lee http://img.example/ann.png",
                prefs.getString("email", "") + " " + prefs.getString("userName", "") + " " + prefs.getString("userIcon", ""));
        assertEquals("Ann Lee", f.nameText.getText().toString());
        // The image view's controller is checked through its toString, which includes the loaded
        // uri.
        assertTrue(f.photoView.getController().toString().contains("uri=http://img.example/ann.png"));
        // The upload runs off the main thread, so server.users is read under the server's monitor
        // until the "me" entry appears.
        waitFor("user uploaded", () -> {
            synchronized (server) {
                return server.users.containsKey("me");
            }
        });
        JSONObject u = server.users.get("me");
        // familyName comes from field 12 of the built account.
        assertEquals("ann@mail.example Ann Lee Lee http://img.example/ann.png",
                u.get("email") + " " + u.get("firstName") + " " + u.get("familyName") + " " + u.get("photoUrl"));
        // These are parallel arrays: buttons[i] must start screens[i] with a "url" extra equal to
        // urls[i], and null means no url extra.
        int[] buttons = {R.id.joined_btn, R.id.service_btn, R.id.about_btn, R.id.term_btn, R.id.policy_btn};
        String[] screens = {JoinedGroupActivity.class.getName(), MyDiscoverActivity.class.getName(), AboutActivity.class.getName(),
                WebViewActivity.class.getName(), WebViewActivity.class.getName()};
        String[] urls = {null, null, null, "https://www.site.example/tos.html", "https://www.site.example/policy.html"};
        for (int i = 0; i < buttons.length; i++) {
            f.getView().findViewById(buttons[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i], next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra("url"));
        }
    }
}
