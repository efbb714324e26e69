/*
 * Tests the group lists: ManagerGroupActivity showing the owner's groups with their status and
 * deleting them, its pick mode started for a result from AddDiscoverActivity, and
 * JoinedGroupActivity. Which groups are the user's comes from advert_id in the "config"
 * preferences, written by storeAdvertId before launch. rows waits for the expected adapter count
 * and flattens the texts of the rows that are laid out. Its strings therefore cover visible rows
 * only, which is why a count of 6 can yield two rows of text.
 */
package com.pelnozo.tools.sharegroup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnozo.tools.sharegroup.ui.discover.AddDiscoverActivity;
import com.pelnozo.tools.sharegroup.ui.group.JoinedGroupActivity;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.group.tasks.JoinGroupTask;
import app.group.tasks.TrendViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyGroupsTest extends AppTestBase {

    /**
     * The "config" preferences in private mode, the same store the app reads. Other tests use it
     * too.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }

    static void storeAdvertId(String advertId) {
        prefs().edit().putString("advert_id", advertId).commit();
    }

    /** The list once it holds count items, and the texts of the given views of each shown row. */
    static String rows(Activity a, int list, int count, int... ids) {
        RecyclerView r = a.findViewById(list);
        // Both conditions are needed: the adapter can hold its items before any row is laid out,
        // and reading children earlier would give an empty string.
        waitFor(count + " rows", () -> r.getAdapter().getItemCount() == count && r.getChildCount() > 0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < r.getChildCount(); i++) {
            // Each view's text is followed by a space, except the last id's, which ends the row
            // with "|". For example, ids name and status on one row give "Chess Club Approved|".
            for (int id : ids) b.append(((TextView) r.getChildAt(i).findViewById(id)).getText()).append(id == ids[ids.length - 1] ? "|" : " ");
        }
        return b.toString();
    }

    /** My groups with their status texts; delete asks, then the server deletes the tapped row's group (each time) and the list reloads. */
    @Test
    public void myGroupsShowStatusAndDeleteTheTappedRow() throws Exception {
        // Group 5's status is changed before launch. The status texts and the approved-only picker
        // below depend on it.
        server.groups.get(5).put("status", 1);
        storeAdvertId("seed-owner");
        // shown[row] is the expected text before deleting row `row`, and shown[2] is the text
        // after both deletions. deleted[row] is the server id that tapping that row must remove,
        // so the count drops from 6 to 5 to 4.
        ManagerGroupActivity a = launch(ManagerGroupActivity.class, null);
        String[] shown = {"Study Night Under review|Mumbai Gamers Rejected|", "Mumbai Gamers Rejected|Java Learners Approved|",
                "Mumbai Gamers Rejected|Chess Club Approved|"};
        int[] deleted = {6, 4};
        for (int row = 0; row < 2; row++) {
            assertEquals(shown[row], rows(a, R.id.group_recyclerview, 6 - row, R.id.group_name_tv, R.id.status_tv));
            ((RecyclerView) a.findViewById(R.id.group_recyclerview)).getChildAt(row).findViewById(R.id.del_btn).performClick();
            assertTrue(a.dialog.isShowing());
            // The dialog alone sends nothing: before confirming, the number of del requests equals
            // the deletions already done, 0 and then 1.
            assertEquals(row, server.requests.stream().filter(q -> q.startsWith("del ")).count());
            // In this dialog the negative button is the one that confirms the delete.
            a.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            int id = deleted[row];
            waitFor("group " + id + " deleted", () -> !server.groups.containsKey(id));
            // The server starts with six groups, so after deleting row `row` it holds 5 - row.
            assertEquals(5 - row, server.groups.size());
        }
        assertEquals(shown[2], rows(a, R.id.group_recyclerview, 4, R.id.group_name_tv, R.id.status_tv));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    /** AddDiscoverActivity's group picker lists approved groups only and hands back the tapped one's id and name. */
    @Test
    public void chooseModeListsApprovedGroupsAndReturnsTheChoice() throws Exception {
        server.groups.get(5).put("status", 1);
        storeAdvertId("seed-owner");
        AddDiscoverActivity add = launch(AddDiscoverActivity.class, null);
        add.findViewById(R.id.add_group_rl).performClick();
        // Robolectric records the picker intent rather than starting it, so the test launches
        // ManagerGroupActivity itself with that intent to get pick mode.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        ManagerGroupActivity a = launch(ManagerGroupActivity.class, pick.intent);
        assertEquals("Java Learners|Chess Club|", rows(a, R.id.group_recyclerview, 4, R.id.group_name_tv));
        ((RecyclerView) a.findViewById(R.id.group_recyclerview)).getChildAt(1).performClick();
        // Tapping a row in pick mode finishes the screen with RESULT_OK and the group id as "id".
        // Row 1 here is group 3.
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, result.getIntExtra("id", -1));
        // Feeding that result back to AddDiscoverActivity must set both its groupId and the shown
        // group name.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals(3, add.groupId);
        assertEquals("Chess Club", add.groupNameTv.getText().toString());
    }

    /** Groups joined through joinGroupItem under the stored advert id are listed, newest join first; a row opens its report; a recreated screen lists each once. */
    @Test
    public void joinedGroupsListWhatTheUserJoined() {
        storeAdvertId("me");
        // JoinGroupTask runs synchronously on the test thread, joining group 3 and then group 1
        // under "me".
        new JoinGroupTask(new TrendViewModel(), 3, "me").run();
        new JoinGroupTask(new TrendViewModel(), 1, "me").run();
        ActivityController<JoinedGroupActivity> screen = controller(JoinedGroupActivity.class, null);
        JoinedGroupActivity a = screen.get();
        // The newest join comes first, so group 1's row precedes group 3's. The empty view stays
        // hidden once rows exist.
        assertEquals("NYC Friends Friends|Chess Club Games|", rows(a, R.id.joined_recyclerview, 2, R.id.group_name_tv, R.id.category_tv));
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        ((RecyclerView) a.findViewById(R.id.joined_recyclerview)).getChildAt(1).performClick();
        // Row 1 is group 3, and its report screen receives that id as "groupId".
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("groupId", -1));
        new JoinGroupTask(new TrendViewModel(), 2, "me").run();
        // After another join, the recreated screen must list three rows, each only once, so
        // reloading replaces the list rather than appending.
        screen.recreate();
        assertEquals("Remote Jobs USA Jobs|NYC Friends Friends|Chess Club Games|",
                rows(screen.get(), R.id.joined_recyclerview, 3, R.id.group_name_tv, R.id.category_tv));
    }
}
