/*
 * Tests TrendViewModel's paging and its three parsers. paging drives loadTrends against the server
 * and checks the requests it logs. The parse tests feed bodies built by page, which wraps rows as
 * data.Total and data.Rows. They read the results with posted, which drains the main looper first
 * so that values delivered through the main thread are visible.
 */
package com.pelnozo.tools.sharegroup;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import app.group.tasks.FindGroupItemByIdTask;
import app.group.tasks.TrendViewModel;
import app.model.Comment;
import app.model.DiscoverPost;
import app.model.ShareInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TrendViewModelTest extends AppTestBase {
    private final TrendViewModel vm = new TrendViewModel();

    /** loadTrends resets to page 1, asks the next page, and past pageCount asks nothing and reports loading. */
    @Test
    public void paging() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve copies of post 101 (ids 300–311) plus the posts already listed make 14
            // matches. Page 1 holds 10 and page 2 the other 4, so pageCount is ceil(14/10) = 2.
            server.trends.put(300 + i, new JSONObject(server.trends.get(101).toString()).put("id", 300 + i));
        }
        vm.loadTrends("", true);
        waitFor("page 1", () -> vm.trends.getValue() != null);
        assertEquals(Arrays.asList(10, 2, false), Arrays.asList(vm.trends.getValue().size(), vm.pageCount, vm.loading.getValue()));
        // Clearing trends lets the next waitFor tell the new page apart from the old one.
        vm.trends.setValue(null);
        vm.loadTrends("", false);
        waitFor("page 2", () -> vm.trends.getValue() != null);
        assertEquals(4, vm.trends.getValue().size());
        // Page 3 is past pageCount, so no request is made and loading turns true. The final
        // request count of 3 confirms that nothing was asked for it.
        vm.loadTrends("", false);
        waitFor("the end of the list", () -> Boolean.TRUE.equals(vm.loading.getValue()));
        vm.loadTrends("", true);
        waitFor("page 1 again", () -> server.requests.size() == 3 && Boolean.FALSE.equals(vm.loading.getValue()));
        assertEquals(Arrays.asList("findTrend {country=US, page=1, pagesize=10}", "findTrend {country=US, page=2, pagesize=10}",
                "findTrend {country=US, page=1, pagesize=10}"), server.requests);
    }

    /** parseTrends leaves refGroupId and thumbUrl unset when absent, rounds pageCount up, lists a row without trendData with no images, and posts nothing for a bad row or body. */
    @Test
    public void parseTrends() {
        // Keys are unquoted and strings single-quoted, which org.json's lenient parser accepts.
        // The row is left open so that each use can append refGroupId or simply close it.
        String row = "{id:7,familyName:'A',photoUrl:'p',text:'t',createTime:'c',commentTimes:1,likesTimes:2,viewTimes:3,"
                + "shareTimes:4,status:0,trendData:[{url:'v',type:2,thumbUrl:'s'},{url:'i',type:1}]";
        // A Total of 21 at pagesize 10 rounds up to pageCount 3. The first row carries refGroupId
        // 5; the second has none and reads as groupId 0.
        TrendViewModel.parseTrends(vm, page(21, row + ",refGroupId:5}," + row + "}"), 10);
        List<DiscoverPost> posts = posted(vm.trends);
        DiscoverPost p = posts.get(1);
        assertEquals(Arrays.asList(3, 5, 0, 7, "t", 4, 2), Arrays.asList(vm.pageCount, posts.get(0).groupId, p.groupId,
                p.trendId, p.content, p.shareCount, p.images.size()));
        assertEquals(Arrays.asList("v", "s", "i", null), Arrays.asList(p.images.get(0).url, p.images.get(0).thumbUrl,
                p.images.get(1).url, p.images.get(1).thumbUrl));
        vm.trends.setValue(null);
        // The row without text is rejected, yet its Total of 20 still moves pageCount from 3 to 2.
        // The non-JSON body afterwards changes neither trends nor pageCount.
        TrendViewModel.parseTrends(vm, page(20, row.replace("text:'t',", "") + "}"), 10);
        TrendViewModel.parseTrends(vm, "<html>", 10);
        assertNull(posted(vm.trends));
        assertEquals(2, vm.pageCount);
        // Cutting everything from trendData onward leaves a closed row with no images, and that
        // row is still listed.
        TrendViewModel.parseTrends(vm, page(20, row.replaceAll(",trendData.*", "}")), 10);
        assertEquals(Arrays.asList(7, 0), Arrays.asList(posted(vm.trends).get(0).trendId, posted(vm.trends).get(0).images.size()));
    }

    /** parseGroups, and the one group by id, keep the optional city, status and counters unset when absent (a missing city skips none of the others), route hot groups apart, and drop a bad page. */
    @Test
    public void parseGroups() {
        String row = "{id:1,groupName:'n',groupLink:'l',groupIcon:'i',groupCategory:'c',groupDiscription:'d',createTime:'t'";
        // With the last argument true the rows go to hotGroups and groups stays null. The second
        // row lacks city, sharedTimes and viewTimes, so city reads null and both counters read 0.
        TrendViewModel.parseGroups(vm, page(1, row + ",city:'Oslo',status:2,sharedTimes:3,viewTimes:4}," + row + ",status:1}"), 10, true);
        List<Comment> hot = posted(vm.hotGroups);
        assertNull(vm.groups.getValue());
        assertEquals(Arrays.asList("Oslo", 2, 3, 4, "l", "d"), Arrays.asList(hot.get(0).location, hot.get(0).status,
                hot.get(0).shares, hot.get(0).views, hot.get(0).url, hot.get(0).description));
        assertEquals(Arrays.asList(null, 1, 0, 0), Arrays.asList(hot.get(1).location, hot.get(1).status, hot.get(1).shares,
                hot.get(1).views));
        // The by-id path is checked with city removed on the server, and name and status still
        // come through.
        server.groups.get(5).remove("city");
        new FindGroupItemByIdTask(vm, "5").run();
        assertEquals(Arrays.asList("Mumbai Gamers", null, 2), Arrays.asList(posted(vm.group).name, posted(vm.group).location,
                posted(vm.group).status));
        // One row without groupLink makes the whole page post nothing. The complete row afterwards
        // shows that the same call does post.
        TrendViewModel.parseGroups(vm, page(1, row.replace("groupLink:'l',", "") + "}"), 10, false);
        assertNull(posted(vm.groups));
        TrendViewModel.parseGroups(vm, page(1, row + "}"), 10, false);
        assertEquals("n", posted(vm.groups).get(0).name);
    }

    /** parseComments takes author and avatar from a group comment or a post comment, and drops a page with a bad row. */
    @Test
    public void parseComments() {
        TrendViewModel.parseComments(vm, page(2, "{userName:'G',userIcon:'g',comment:'x',createTime:'1'},"
                + "{familyName:'P',photoUrl:'p',comment:'y',createTime:'2'}"), 10);
        List<ShareInfo> c = posted(vm.comments);
        assertEquals(Arrays.asList("G", "g", "x", "1", "P", "p", "y", "2"), Arrays.asList(c.get(0).authorName, c.get(0).avatar,
                c.get(0).content, c.get(0).createTime, c.get(1).authorName, c.get(1).avatar, c.get(1).content, c.get(1).createTime));
        vm.comments.setValue(null);
        TrendViewModel.parseComments(vm, page(1, "{userName:'G',userIcon:'g',createTime:'1'}"), 10);
        assertNull(posted(vm.comments));
    }

    private static String page(int total, String rows) {
        return "{data:{Total:" + total + ",Rows:[" + rows + "]}}";
    }

    private static <T> T posted(LiveData<T> data) {
        shadowOf(Looper.getMainLooper()).idle();
        return data.getValue();
    }
}
