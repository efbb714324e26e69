/*
 * Click handler for the hot groups section's more button. It starts CategoryGroupActivity with
 * category id -2 and the localized hot group title as its name. Before starting the activity, it
 * logs the analytics event "CLICK_CATEGORY_HOT" with no parameters.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.CategoryGroupActivity;

public class HotGroupClickListener implements View.OnClickListener {
    public final HomeAdapter adapter;

    public HotGroupClickListener(HomeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, CategoryGroupActivity.class);
        intent.putExtra("categoryId", -2);
        intent.putExtra("categoryName", adapter.context.getString(R.string.hot_group));
        FirebaseAnalytics.getInstance(adapter.context).logEvent("CLICK_CATEGORY_HOT", null);
        adapter.context.startActivity(intent);
    }
}
