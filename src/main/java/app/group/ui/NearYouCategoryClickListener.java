/*
 * Opens CategoryGroupActivity for the near-you entry instead of a stored category, logging the
 * fixed CLICK_CATEGORY_NEAR event before the activity starts.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.CategoryGroupActivity;

public class NearYouCategoryClickListener implements View.OnClickListener {
   public final HomeAdapter owner;
   public NearYouCategoryClickListener(HomeAdapter homeAdapter) {
      owner = homeAdapter;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(owner.context, CategoryGroupActivity.class);
      // -1 goes in place of a category id, and the localized near_you text stands as the category
      // name shown on the screen.
      intent.putExtra("categoryId", -1);
      intent.putExtra("categoryName", owner.context.getString(R.string.near_you));
      FirebaseAnalytics.getInstance(owner.context).logEvent("CLICK_CATEGORY_NEAR", null);
      owner.context.startActivity(intent);
   }
}
