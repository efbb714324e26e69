/*
 * Search screen that returns the typed keyword to its caller as an activity result, or cancels
 * when the field is empty.
 */
package com.pelnozo.tools.sharegroup.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;

public class SearchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithKeyword(SearchActivity.this);
            }
        });
    }

    /**
     * Static helper run by the search button. It reads the field at click time and finishes the
     * activity whatever the text is.
     */
    public static void finishWithKeyword(SearchActivity activity) {
        EditText editText = activity.findViewById(R.id.search_edittext);
        String text = editText.getText().toString();

        if (TextUtils.isEmpty(text)) {
            activity.setResult(Activity.RESULT_CANCELED);

        } else {
            // The activity's own launching intent is sent back as result data, so any extras the
            // caller put on it return along with keyword.
            Intent intent = activity.getIntent();
            intent.putExtra("keyword", text);
            activity.setResult(Activity.RESULT_OK, intent);
        }

        activity.finish();
    }
}
