/*
 * Drives the group screens against StubServer. It covers the category list with its sorts, search,
 * empty view and city-bound paging; the group detail with join, comments, sign-in prompt and
 * report; and the add-group form's checks. Each test seeds the server's collections first,
 * launches a screen with AppTestBase helpers, and waits on the main looper for worker results.
 * addGroup clones server group 3, and names, comments and column read one text from each laid-out
 * row. The h2000dp qualifier makes the screen 2000dp tall, so lists lay out more of their rows as
 * children.
 */
package com.pelnozo.tools.sharegroup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnozo.tools.sharegroup.ui.WebViewActivity;
import com.pelnozo.tools.sharegroup.ui.group.AddGroupActivity;
import com.pelnozo.tools.sharegroup.ui.group.CategoryGroupActivity;
import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;
import com.pelnozo.tools.sharegroup.ui.group.ReportActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class GroupScreensTest extends AppTestBase {

    /** A category's list follows each sort and the search keyword from the server, and shows the empty view; the near list keeps its city. */
    @Test
    public void categoryListSortsSearchesAndShowsEmptyView() throws Exception {
        // These copies of group 3 share its category, so together with Chess Club the Games list
        // holds three groups.
        addGroup(50, "Go Masters", 10, 9, "2024-01-01 10:00:00");
        addGroup(51, "Poker Night", 30, 1, "2024-04-01 10:00:00");
        CategoryGroupActivity a = openCategory(3, "Games");
        RecyclerView rows = a.findViewById(R.id.joined_recyclerview);
        // The default order is by time, so Poker Night from April comes before Go Masters from
        // January.
        waitFor("newest first", () -> names(rows).equals(Arrays.asList("Poker Night", "Chess Club", "Go Masters")));
        a.findViewById(R.id.views_tv).performClick();
        // When sorted by views, Poker Night's 30 views rank above Go Masters' 10.
        waitFor("most viewed first", () -> names(rows).equals(Arrays.asList("Chess Club", "Poker Night", "Go Masters")));
        a.findViewById(R.id.joins_tv).performClick();
        // When sorted by joins, Go Masters comes before Poker Night, following the 9 and 1 passed
        // as shares.
        waitFor("most joined first", () -> names(rows).equals(Arrays.asList("Go Masters", "Chess Club", "Poker Night")));
        a.findViewById(R.id.time_tv).performClick();
        waitFor("newest first again", () -> names(rows).equals(Arrays.asList("Poker Night", "Chess Club", "Go Masters")));
        a.searchEditText.setText("go");
        a.findViewById(R.id.search_btn).performClick();
        waitFor("the keyword's match", () -> names(rows).equals(Arrays.asList("Go Masters")));
        // The search request keeps the last chosen sort, time, as timesort=0, alongside the
        // category and the keyword.
        String last = server.requests.get(server.requests.size() - 1);
        assertTrue(last, last.contains("categoryId=3") && last.contains("keyword=go") && last.contains("timesort=0"));
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        a.searchEditText.setText("zzz");
        a.findViewById(R.id.search_btn).performClick();
        // A keyword with no match empties the list and shows the empty view.
        waitFor("the empty view", () -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getChildCount());
        // Near you (-1): the next page and a refresh keep to the stored city.
        app().getSharedPreferences("config", 0).edit().putString("city", "Boston").commit();
        // Twelve Boston groups are more than one page of ten, so a second page must load.
        for (int i = 0; i < 12; i++) {
            addGroup(60 + i, "Boston " + i, i, 0, "2024-02-01 10:00:00");
            server.groups.get(60 + i).put("city", "Boston");
        }
        CategoryGroupActivity near = openCategory(-1, "Near you");
        // Lists the distinct locations as text, so "[Boston]" means every loaded group has that
        // location.
        Supplier<String> cities = () -> near.adapter.groups.stream().map(g -> g.location).distinct().collect(Collectors.toList()) + "";
        waitFor("page 1", () -> near.adapter.groups.size() == 10);
        // Scrolling to the tenth row triggers the next page; idling the looper for a second lets
        // the scroll run.
        near.recyclerView.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("page 2", () -> near.adapter.groups.size() > 10);
        assertEquals("[Boston]", cities.get());
        // Page two adds exactly the two remaining groups.
        assertEquals(12, near.adapter.groups.size());
        pullToRefresh(near.swipeRefreshLayout);
        // A refresh replaces the list with page one again, still filtered by the stored city.
        waitFor("the refreshed page", () -> near.adapter.groups.size() == 10);
        assertEquals("[Boston]", cities.get());
    }

    /** The detail shows the group and its comments; Join opens the t.me link; comments need sign-in; report opens. */
    @Test
    public void groupDetailJoinsCommentsAndReports() throws Exception {
        // advert_id is the user id that server.joins and the stored contributor field are checked
        // against.
        app().getSharedPreferences("config", 0).edit().putString("advert_id", "t2-user").commit();
        // One seeded comment for group 2 gives the detail its count of 1.
        server.comments.add(new JSONObject().put("groupId", 2).put("userName", "Dana").put("userIcon", "")
                .put("comment", "Hired in a week").put("createTime", "2024-03-06 10:00:00"));
        CategoryGroupActivity list = openCategory(2, "Jobs");
        RecyclerView listRows = list.findViewById(R.id.joined_recyclerview);
        waitFor("the category's group", () -> listRows.getChildCount() == 1);
        listRows.getChildAt(0).performClick();
        GroupDetailActivity d = (GroupDetailActivity) follow(list);
        RecyclerView rows = d.findViewById(R.id.recyclerview);
        waitFor("group and comment", () -> texts(rows).contains("Hired in a week"));
        assertTrue(texts(rows).containsAll(Arrays.asList("Remote Jobs USA", "Daily remote job offers", "Comments 1")));

        d.findViewById(R.id.join_btn).performClick();
        waitFor("the joined link", () -> shadowOf(d).peekNextStartedActivity() != null);
        // server.joins maps each user id to the ids of the groups that user joined.
        assertEquals(Arrays.asList(2), server.joins.get("t2-user"));
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://t.me/remotejobsusa", web.getStringExtra("url"));

        d.commentEdit.setText("Great channel");
        d.findViewById(R.id.send_btn).performClick();
        // No userName is stored yet, so sending a comment shows the sign-in dialog instead of
        // posting.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing() && prompt.findViewById(R.id.sign_in_button) != null);
        prompt.dismiss();
        // With a userName stored, the next send posts the comment.
        app().getSharedPreferences("config", 0).edit().putString("userName", "Tess").commit();
        d.findViewById(R.id.send_btn).performClick();
        // The newest comment is listed first, and the edit field is cleared after a successful
        // send.
        waitFor("the reloaded comments", () -> comments(rows).equals(Arrays.asList("Great channel", "Hired in a week")));
        assertEquals("Tess", server.comments.get(server.comments.size() - 1).getString("userName"));
        assertEquals("", d.commentEdit.getText().toString());

        shadowOf(d).clickMenuItem(R.id.menu_report);
        Intent report = shadowOf(d).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("groupId", 0));
    }

    /** Empty fields, no loaded category and a foreign link are refused with their messages; a valid group is stored and the screen closes. */
    @Test
    public void addGroupRefusesBadInputAndSubmits() {
        app().getSharedPreferences("config", 0).edit().putString("advert_id", "t2-user").commit();
        AddGroupActivity a;
        // The first submit happens inside a block synchronized on server, before the test waits
        // for categories; with link and description filled, it is still refused with
        // add_group_empty.
        synchronized (server) {
            a = launch(AddGroupActivity.class, null);
            a.linkEditText.setText("https://t.me/boardgames");
            a.descEditText.setText("Board games nights");
            a.findViewById(R.id.submit_btn).performClick();
            assertEquals(a.getString(R.string.add_group_empty), ShadowToast.getTextOfLatestToast());
        }
        // The spinner must hold the four categories from the server before valid input can be
        // submitted.
        waitFor("categories", () -> a.categorySpinner.getCount() == 4);
        a.linkEditText.setText("");
        View submit = a.findViewById(R.id.submit_btn);
        submit.performClick();
        // The refusal for the empty link is the second toast shown so far.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.add_group_empty), ShadowToast.getTextOfLatestToast());
        // A link to a different site is refused with invalid_link.
        a.linkEditText.setText("https://example.com/joinus");
        submit.performClick();
        assertEquals(a.getString(R.string.invalid_link), ShadowToast.getTextOfLatestToast());
        a.linkEditText.setText("https://t.me/boardgames");
        // Spinner position 2 is the Games category, as the stored group's groupCategory shows
        // below.
        a.categorySpinner.setSelection(2);
        submit.performClick();
        waitFor("the screen to close", a::isFinishing);
        assertEquals(a.getString(R.string.add_group_success), ShadowToast.getTextOfLatestToast());
        JSONObject stored = null;
        for (JSONObject g : server.groups.values()) {
            if (g.optString("groupLink").equals("https://t.me/boardgames")) stored = g;
        }
        assertEquals("Games", stored.optString("groupCategory"));
        assertEquals("t2-user", stored.optString("contributor"));
        // Exactly one shareGroupItem request was sent, so none of the refused submits reached the
        // server.
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("shareGroupItem")).count());
    }

    static CategoryGroupActivity openCategory(int id, String name) {
        return launch(CategoryGroupActivity.class, new Intent().putExtra("categoryId", id).putExtra("categoryName", name));
    }

    void addGroup(int id, String name, int views, int shares, String time) throws Exception {
        // Copies group 3 through its JSON text, so the new entry is a separate object that keeps
        // group 3's other fields, its category among them.
        server.groups.put(id, new JSONObject(server.groups.get(3).toString()).put("id", id).put("groupName", name)
                .put("viewTimes", views).put("sharedTimes", shares).put("createTime", time).put("groupLink", "https://t.me/g" + id));
    }

    static List<String> names(RecyclerView rv) {
        return column(rv, R.id.group_name_tv);
    }

    static List<String> comments(RecyclerView rv) {
        return column(rv, R.id.comment_tv);
    }

    static List<String> column(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            // Rows without the given view id are skipped, so they add no entry to the list.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
