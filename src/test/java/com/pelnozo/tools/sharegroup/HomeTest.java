/*
 * Runs MainActivity's home page under Robolectric against the test server's seeded data. It sets
 * server.config, launches the activity, finds its HomeFragment and polls with waitFor until both
 * the feed and the stored "config" preferences have arrived. Each later step changes server.trends
 * or the fragment's location, then triggers a reload through a tab round trip or pull to refresh.
 * The steps share one activity and one server, so each expects the server state the previous step
 * left or restored. newYork and posts are also used by other tests.
 */
package com.pelnozo.tools.sharegroup;

import android.Manifest;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.pelnozo.tools.sharegroup.ui.MainActivity;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;
import com.pelnozo.tools.sharegroup.ui.home.HomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets every section of the header and every post row be laid out as a
 * RecyclerView child. A RecyclerView only creates rows that fit, so on a shorter screen getChildAt
 * and texts would see fewer rows.
 */
@Config(qualifiers = "h2000dp")
public class HomeTest extends AppTestBase {

    /** Home shows categories, near and hot groups and posts; the tab's rebuilt view and a refresh replace them; a new fix's city is loaded; add opens My groups; config stored. */
    @Test
    public void homeShowsServerDataRefreshesAndStoresConfig() throws Exception {
        // reward_time 9 is the value the wait below polls to know the config response was stored.
        // preview_show comes back stored under preview_b_show, which the assertions check.
        server.config.put("home_limit", 7).put("preview_show", 1).put("reward_time", 9);
        // Granted before launch, so the permission is already held when the activity and its
        // fragments start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = launch(MainActivity.class, null);
        HomeFragment home = null;
        // The loop keeps the last HomeFragment it finds. If none is found, home stays null and the
        // first use of h throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        // An effectively final copy, so that the waitFor lambdas can capture it.
        HomeFragment h = home;
        SharedPreferences config = main.getSharedPreferences("config", 0);
        // Config and feed are awaited together, so that every assertion below runs only after both
        // have landed.
        waitFor("home data and config", () -> config.getInt("reward_time", 0) == 9 && posts(h).size() == 2
                && texts(h.recyclerView).containsAll(Arrays.asList("Study", "Chess Club", "Hot groups", "NYC Friends")));
        // Child 0 is the header row that holds the category, near-group and hot-group lists.
        View header = h.recyclerView.getChildAt(0);
        assertEquals(Arrays.asList("Friends", "Jobs", "Games", "Study"), texts(header.findViewById(R.id.category_recyclerView)));
        assertEquals(Arrays.asList("Chess Club", "Remote Jobs USA", "NYC Friends"), texts(header.findViewById(R.id.near_group_content)));
        assertEquals(Arrays.asList("Remote Jobs USA", "NYC Friends"), texts(header.findViewById(R.id.hot_group_content)));
        assertEquals(Arrays.asList("Our chess group meets online every Friday, come and play!",
                "New remote job offers posted every morning in our channel."), posts(h));
        assertEquals(7, config.getInt("home_limit", 0));
        assertEquals(1, config.getInt("preview_b_show", 0));
        assertEquals(server.config.getString("text"), config.getString("share_text", null));

        // Removing post 101 makes the next reload return only the remote-jobs post. The removed
        // entry is kept in first so it can be put back before the refresh.
        JSONObject first = server.trends.remove(101);
        // A round trip through the tools and mine tabs and back to home rebuilds the home tab's
        // view. The still-held fragment h must then show the server's current posts.
        for (int tab : new int[] {R.id.navigation_tools, R.id.navigation_mine, R.id.navigation_home}) {
            main.findViewById(tab).performClick();
        }
        waitFor("the posts of the rebuilt tab", () -> posts(h).equals(Arrays.asList("New remote job offers posted every morning in our channel.")));

        server.trends.put(101, first);
        // With post 101 restored, a refresh must bring both posts back. The near-group list must
        // still hold exactly three entries, so the refresh replaces it rather than appending.
        pullToRefresh(h.swipeRefresh);
        waitFor("the refreshed posts", () -> posts(h).equals(Arrays.asList(
                "Our chess group meets online every Friday, come and play!", "New remote job offers posted every morning in our channel.")));
        assertEquals(3, texts(h.recyclerView.getChildAt(0).findViewById(R.id.near_group_content)).size());

        // The new location result is delivered straight to the listener. The next refresh must
        // send findTrend with city=New York, for which the server returns only the chess post.
        h.onLocationChanged(newYork());
        pullToRefresh(h.swipeRefresh);
        waitFor("the new city's posts", () -> server.requests.stream().anyMatch(r -> r.startsWith("findTrend ") && r.contains("city=New York"))
                && posts(h).equals(Arrays.asList("Our chess group meets online every Friday, come and play!")));

        // The floating button's intent is recorded by Robolectric rather than started, so
        // getNextStartedActivity reads its target class.
        main.findViewById(R.id.fab).performClick();
        assertEquals(ManagerGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A successful location fix in New York, as the location library hands it to its listener. */
    static AMapLocation newYork() {
        // Error code 0 marks the result as successful, and country, province and city are set as
        // the app reads them.
        AMapLocation fix = new AMapLocation("");
        fix.setErrorCode(0);
        fix.setCountry("United States");
        fix.setProvince("New York");
        fix.setCity("New York");
        return fix;
    }

    /**
     * Collects the R.id.content_tv text of each laid-out post row, in row order.
     */
    static List<String> posts(HomeFragment h) {
        return GroupScreensTest.column(h.recyclerView, R.id.content_tv);
    }
}
