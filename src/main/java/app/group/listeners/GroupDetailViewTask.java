package app.group.listeners;

import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

public class GroupDetailViewTask extends d.b.b.c.a.b_2 {
    public final GroupDetailActivity activity;

    public GroupDetailViewTask(GroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d() {
        activity.interstitialAd.a();
        // commit() writes synchronously, so "lastGroupshow" holds the current epoch milliseconds
        // before d() returns.
        activity.preferences.edit().putLong("lastGroupshow", System.currentTimeMillis()).commit();
    }

    @Override
    public void a() {

    }

    @Override
    public void e() {

    }
}
