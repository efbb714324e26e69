/*
 * Drives the report screen through its submit button and checks what the server stores and what
 * the user is told. submit launches the screen with a single id extra, clicks a reason radio when
 * one is given, types the text and presses submit. lastReport reads the newest stored report with
 * its createTime removed, so each test can compare it as a fixed JSON string.
 */
package com.pelnozo.tools.sharegroup;

import android.content.Intent;
import android.widget.EditText;

import com.pelnozo.tools.sharegroup.ui.group.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ReportTest extends AppTestBase {

    static ReportActivity submit(String idKey, int id, int radio, String text) {
        ReportActivity a = launch(ReportActivity.class, new Intent().putExtra(idKey, id));
        // A radio of 0 means no reason is chosen, so only the typed text can supply one.
        if (radio != 0) a.findViewById(radio).performClick();
        ((EditText) a.findViewById(R.id.reason_edittext)).setText(text);
        a.findViewById(R.id.submit_btn).performClick();
        return a;
    }

    String lastReport() {
        // createTime holds the current time at each run, so the regex cuts that field out. An
        // empty report list gives "" instead of failing on get.
        return server.reports.isEmpty() ? "" : server.reports.get(server.reports.size() - 1).toString().replaceAll(",\"createTime\":\"[^\"]*\"", "");
    }

    /** A typed reason wins over the chosen one, the server records it against the group, and success closes the screen. */
    @Test
    public void typedReasonIsRecordedAndSuccessCloses() {
        ReportActivity a = submit("groupId", 2, R.id.radio1, "Link is dead");
        waitFor("report closes", a::isFinishing);
        assertEquals("{\"groupId\":2,\"reason\":\"Link is dead\"}", lastReport());
        assertEquals("Report sent, thank you", ShadowToast.getTextOfLatestToast());
    }

    /** A post's report (trendId): the chosen reason's text, or the typed text, reaches trendReport; a refusal shows its message and stays. */
    @Test
    public void postReportSendsChosenOrTypedReasonAndShowsRefusal() {
        ReportActivity a = submit("trendId", 101, R.id.radio2, "");
        waitFor("chosen reason recorded", a::isFinishing);
        assertEquals("{\"trendId\":101,\"reason\":\"Pornographic or violent content\"}", lastReport());
        a = submit("trendId", 102, 0, "Fake offers");
        waitFor("typed reason recorded", a::isFinishing);
        assertEquals("{\"trendId\":102,\"reason\":\"Fake offers\"}", lastReport());
        // Post 999 does not exist, so the server refuses it and the screen stays open. The count
        // of 2 shows that the refusal stored nothing beyond the two earlier reports.
        a = submit("trendId", 999, R.id.radio3, "");
        waitFor("refusal shown", () -> "Post not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(2, server.reports.size());
    }
}
