/*
 * Opens CategoryGroupActivity for the tapped category, passing its id and name as extras. Before
 * starting the activity it logs an analytics event whose name carries the category id.
 */
package app.group.ui;

import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnozo.tools.sharegroup.ui.group.CategoryGroupActivity;

import app.model.UserInfo;
import app.util.TextFormatter;

public class CategoryClickListener implements View.OnClickListener {
   public final CategoryAdapter adapter;
   public final UserInfo item;
   public CategoryClickListener(CategoryAdapter categoryAdapter, UserInfo category) {
      adapter = categoryAdapter;
      item = category;
   }

   @Override
   public void onClick(View view) {
      Intent intent = new Intent(adapter.context, CategoryGroupActivity.class);
      intent.putExtra("categoryId", item.id);
      intent.putExtra("categoryName", item.name);
      // The event name is the fixed prefix followed by the category id, and no parameters are sent
      // with it.
      FirebaseAnalytics.getInstance(adapter.context).logEvent(TextFormatter.newBuilder("CLICK_CATEGORY_").append(item.id).toString(), null);
      adapter.context.startActivity(intent);
   }
}
