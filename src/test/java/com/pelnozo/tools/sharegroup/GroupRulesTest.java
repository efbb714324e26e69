/*
 * Checks the rules behind group lists, using adapters and tasks directly where possible. It covers
 * ad placement in HomeAdapter and NearGroupAdapter from the limits ShareConfigTask stores,
 * ShareConfigTask's all-or-nothing storage, the parameters FindGroupItemsTask sends, and the sort
 * toggles in CategoryGroupActivity. Each task is run by calling run on the test thread, so its
 * request reaches StubServer before the next line executes. DiscoverTest shares the types helper,
 * which lists each position's view type, and the Ad class, which carries only a headline.
 */
package com.pelnozo.tools.sharegroup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelnozo.tools.sharegroup.ui.group.CategoryGroupActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.group.tasks.FindGroupItemsTask;
import app.group.tasks.ShareConfigTask;
import app.group.tasks.TrendViewModel;
import app.group.ui.HomeAdapter;
import app.group.ui.NearGroupAdapter;
import app.model.Comment;
import app.model.DiscoverPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class GroupRulesTest extends AppTestBase {

    /** HomeAdapter and NearGroupAdapter put ads after every home_limit / group_limit rows of the share config, round-robin. */
    @Test
    public void adsInterleaveAtTheShareConfigLimits() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The limits are set on the server config and fetched by running ShareConfigTask directly;
        // the adapters built below then use them.
        server.config.put("home_limit", 3).put("group_limit", 2);
        new ShareConfigTask(null, app).run();
        // Both ads have the same headline, so the assertSame checks below tell them apart by
        // identity.
        UnifiedNativeAd a = new Ad("Ad"), b = new Ad("Ad");

        HomeAdapter home = new HomeAdapter(app);
        for (int i = 0; i < 7; i++) {
            DiscoverPost p = new DiscoverPost();
            // Image counts run 0, 1, 0, 3, 1, 0, 1: post 3 has three images and every other post
            // has zero or one.
            p.images = Collections.nCopies(i == 3 ? 3 : i % 2, new DiscoverPost.PostImage());
            home.posts.add(p);
        }
        home.nativeAds = Arrays.asList(a);
        home.refreshItems();
        assertEquals(Arrays.asList(0, 1, 1, 1, 3, 2, 1, 1, 3, 1), types(home));
        // These identity checks fix where posts 3 and 6 land after interleaving, separately from
        // their view types.
        assertSame(home.posts.get(3), home.items.get(4));
        assertSame(home.posts.get(6), home.items.get(8));
        home.nativeAds = new ArrayList<>();
        home.refreshItems();
        // With no ads, items matches posts element for element.
        assertEquals(home.posts, home.items);

        NearGroupAdapter near = new NearGroupAdapter(app);
        for (int i = 0; i < 5; i++) near.groups.add(new Comment());
        near.nativeAds = Arrays.asList(a, b);
        // NearGroupAdapter rebuilds its list through rebuildItems, not refreshItems.
        near.rebuildItems();
        // group_limit 2 puts an ad after every second group: five groups give ads at positions 2
        // and 5, a then b, and the fifth group at 6 with no ad after it.
        assertEquals(Arrays.asList(1, 1, 2, 1, 1, 2, 1), types(near));
        assertSame(a, near.items.get(2));
        assertSame(b, near.items.get(5));
        assertSame(near.groups.get(4), near.items.get(6));
    }

    /** A share config missing a key stores nothing and leaves the stored settings as they were. */
    @Test
    public void shareConfigMissingAKeyStoresNothing() {
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
        // This value is stored before the fetch and must survive the incomplete response.
        config.edit().putInt("home_limit", 4).commit();
        // Removing one key is enough to make the config response incomplete.
        server.config.remove("reward_time");
        new ShareConfigTask(null, RuntimeEnvironment.getApplication()).run();
        // Each request is recorded as its method name followed by its parameter map; the config
        // fetch sends no parameters.
        assertEquals("getShareConfig {}", server.requests.get(0));
        // home_limit is still 4 and share_text was never written, which shows that none of the
        // response was stored.
        assertEquals(4, config.getInt("home_limit", 0));
        assertFalse(config.contains("share_text"));
    }

    /** FindGroupItemsTask omits unset parameters, sends the city instead of the country, and encodes the keyword. */
    @Test
    public void findGroupItemsSendsOnlySetParameters() {
        TrendViewModel model = new TrendViewModel();
        // Only page 1 and page size 10 are set, so the request carries page, pagesize and the
        // device locale's country.
        new FindGroupItemsTask(model, 1, 10, -1, false, -1, -1, -1, null, "").run();
        // With a city given, country is left out and city is sent instead; the recorded keyword
        // arrives whole, so the ampersand did not split it into a separate parameter.
        new FindGroupItemsTask(model, 2, 10, 3, true, 1, 0, 1, "chess & go", "New York").run();
        assertEquals(Arrays.asList("findGroupItems {country=" + Locale.getDefault().getCountry() + ", page=1, pagesize=10}",
                "findGroupItems {categoryId=3, city=New York, isPopular=true, jionsort=0, keyword=chess & go, page=2, pagesize=10, "
                        + "timesort=1, viewsort=1}"), server.requests);
    }

    /** A sort column goes unset, descending, ascending, descending; tapping another column clears the others. */
    @Test
    public void categorySortToggles() {
        CategoryGroupActivity a = GroupScreensTest.openCategory(3, "Games");
        List<String> sent = new ArrayList<>();
        for (int id : new int[] {R.id.views_tv, R.id.views_tv, R.id.views_tv, R.id.joins_tv, R.id.joins_tv, R.id.time_tv, R.id.views_tv}) {
            // The request count is taken before the click, so the wait and the lookup see only the
            // request this click caused.
            int n = server.requests.size();
            a.findViewById(id).performClick();
            waitFor("the sorted request", () -> server.requests.size() > n);
            // Every sort parameter in that request is collected; each expected entry holds exactly
            // one, which shows the other columns were cleared.
            Matcher m = Pattern.compile("\\w+sort=\\d").matcher(server.requests.get(n));
            String sorts = "";
            while (m.find()) sorts += m.group();
            sent.add(sorts);
        }
        // Three clicks on views send 0, 1, 0; joins then starts at 0 and viewsort is dropped; a
        // views click after time starts at 0 again, because its earlier state was cleared.
        assertEquals(Arrays.asList("viewsort=0", "viewsort=1", "viewsort=0", "jionsort=0", "jionsort=1", "timesort=0", "viewsort=0"), sent);
    }

    /**
     * Builds the list from getItemViewType at each position, so the result can be compared as one
     * list of numbers.
     */
    static List<Integer> types(androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) out.add(adapter.getItemViewType(i));
        return out;
    }

    /** A native ad as the ad loader hands it to the app (the ads SDK loads none under Robolectric). */
    static class Ad extends UnifiedNativeAd {
        final String headline;
        Ad(String headline) { this.headline = headline; }
        public String getHeadline() { return headline; }
        public List<NativeAd.Image> getImages() { return null; }
        public String getBody() { return null; }
        public NativeAd.Image getIcon() { return null; }
        public String getCallToAction() { return null; }
        public String getAdvertiser() { return null; }
        public Double getStarRating() { return null; }
        public String getStore() { return null; }
        public String getPrice() { return null; }
        public VideoController getVideoController() { return null; }
        public NativeAd.AdChoicesInfo getAdChoicesInfo() { return null; }
        public String getMediationAdapterClassName() { return null; }
        public boolean isCustomMuteThisAdEnabled() { return false; }
        public List<MuteThisAdReason> getMuteThisAdReasons() { return null; }
        public void muteThisAd(MuteThisAdReason r) { }
        public void setMuteThisAdListener(MuteThisAdListener l) { }
        public Bundle getExtras() { return null; }
        public void destroy() { }
        public void setUnconfirmedClickListener(UnifiedNativeAd.UnconfirmedClickListener l) { }
        public void cancelUnconfirmedClick() { }
        public void enableCustomClickGesture() { }
        public boolean isCustomClickGestureEnabled() { return false; }
        public void recordCustomClickGesture() { }
        public void performClick(Bundle b) { }
        public boolean recordImpression(Bundle b) { return false; }
        public void reportTouchEvent(Bundle b) { }
        public MediaContent getMediaContent() { return null; }
        protected Object zzjo() { return null; }
        public Object zzjt() { return null; }
        public ResponseInfo getResponseInfo() { return null; }
        public void setOnPaidEventListener(OnPaidEventListener l) { }
    }
}
