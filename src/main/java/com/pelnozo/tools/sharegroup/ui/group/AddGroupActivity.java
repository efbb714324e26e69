/*
 * Collects a group link, a description and a category, then submits them as a parameter map on a
 * background thread. Categories arrive on the view model's categories LiveData after
 * loadCategories. The observer swaps the activity's list, and the inner spinner adapter reads that
 * field directly, so notifying it is enough to show them. The form is checked locally before
 * submitting, and the outcome comes back on actionResult. A terms line below the form gets an
 * underlined, coloured clickable span.
 */
package com.pelnozo.tools.sharegroup.ui.group;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import app.model.ItemInfo;
import app.model.UserInfo;
import app.group.tasks.ShareGroupItemTask;
import app.group.tasks.TrendViewModel;
import app.group.listeners.AddGroupTermsSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AddGroupActivity extends BaseActivity implements View.OnClickListener {

    public TrendViewModel viewModel;
    public CategoryAdapter categoryAdapter;
    /**
     * Starts empty, so the submit check rejects taps made before categories have loaded.
     */
    public List<UserInfo> categories = new ArrayList<>();
    public EditText descEditText, linkEditText;
    public Spinner categorySpinner;
    /**
     * Tracks the spinner's selection. The default 0 matches the spinner's first row.
     */
    public int selectedCategoryIndex = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        linkEditText = findViewById(R.id.link_editText);
        descEditText = findViewById(R.id.desc_edittext);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        categorySpinner = findViewById(R.id.category_spinner);
        categoryAdapter = new CategoryAdapter();
        categorySpinner.setAdapter(categoryAdapter);
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        viewModel.categories.observe(this, new Observer<List<UserInfo>>() {
            @Override
            public void onChanged(List<UserInfo> loadedCategories) {
                categories = loadedCategories;
                categoryAdapter.notifyDataSetChanged();
            }
        });
        viewModel.actionResult.observe(this, new Observer<ItemInfo>() {
            @Override
            public void onChanged(ItemInfo result) {
                // Closes any progress dialog before reporting. onDestroy also calls this, so no
                // dialog outlives the screen.
                dismissProgressDialog();
                // Code 1 is success and closes the screen. Otherwise the msg is shown and the
                // form stays open for another attempt.
                if (result.code == 1) {
                    analytics.logEvent("submit_group_success", null);
                    Toast.makeText(AddGroupActivity.this, R.string.add_group_success, Toast.LENGTH_SHORT).show();
                    AddGroupActivity.this.finish();
                } else {
                    analytics.logEvent("submit_group_failed", null);
                    Toast.makeText(AddGroupActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectedCategoryIndex = position;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
        TextView termTv = findViewById(R.id.term_tv);
        String text = getString(R.string.add_group_term);
        // The span covers the exact phrase "Term of use" in the string resource. If the text lacks
        // that phrase, start is -1 and setSpan throws.
        int start = text.indexOf("Term of use");
        int end = start + "Term of use".length();
        SpannableString spannableString = new SpannableString(getString(R.string.add_group_term));
        // Three spans share one range: an underline, the clickable terms span, and an opaque ARGB
        // foreground colour.
        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AddGroupTermsSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF0857E7), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termTv.setText(spannableString);
        // LinkMovementMethod routes taps on the text to the clickable span. Without it the span
        // draws but never fires.
        termTv.setMovementMethod(LinkMovementMethod.getInstance());

        viewModel.loadCategories(this);
    }

    @Override
    public void onClick(final View view) {
        // Logged on every tap, before any check. CLICK_SUBMIT_GROUP below is logged only after the
        // task has started.
        analytics.logEvent("CLICK_ADD_GROUP", null);
        String link = linkEditText.getText().toString();
        String desc = descEditText.getText().toString();

        // Both fields must be non-empty, and a category loaded to choose from. Whitespace-only
        // text still passes this check.
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(desc) || categories.isEmpty()) {
            Toast.makeText(this, R.string.add_group_empty,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        boolean invalid = true;
        if (link.contains("chat.whatsapp")) {
            invalid = false;
        } else if (link.contains("t.me")) {
            invalid = false;
        }

        if (invalid) {
            Toast.makeText(this, R.string.invalid_link,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Values beyond the form come from the private "config" preferences. A missing key becomes
        // an empty string, except country, which falls back to the default locale's country name
        // in English.
        SharedPreferences sp = this.getSharedPreferences("config", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("contributor", sp.getString("advert_id", ""));
        params.put("groupLink", linkEditText.getText().toString());
        // categories must hold an entry at selectedCategoryIndex here.
        params.put("groupCategoryId", "" + categories.get(selectedCategoryIndex).id);
        params.put("groupDiscription", descEditText.getText().toString());
        params.put("countryIso", sp.getString("country", Locale.getDefault().getDisplayCountry(Locale.ENGLISH)));
        params.put("city", sp.getString("city", ""));
        params.put("province", sp.getString("province", ""));
        params.put("latitude", sp.getString("lat", ""));
        params.put("longitude", sp.getString("lon", ""));
        params.put("language", Locale.getDefault().getLanguage());
        params.put("msgToken", sp.getString("msg_token", ""));
        // The task gets the view model and posts its outcome on actionResult, which the observer
        // in onCreate handles.
        new Thread(new ShareGroupItemTask(viewModel, params)).start();
        analytics.logEvent("CLICK_SUBMIT_GROUP", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    public class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the outer categories field on each call, so the spinner always reflects the
            // list the observer set last.
            return categories.size();
        }

        @Override
        public Object getItem(final int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup parent) {
            final UserInfo category = categories.get(position);
            // Inflates a new row for every position and fills in only the category name.
            View v = LayoutInflater.from(AddGroupActivity.this).inflate(R.layout.item_category_spinner,
                    parent, false);
            TextView nameTv = v.findViewById(R.id.category_tv);
            ImageView checkIv = v.findViewById(R.id.check_iv);
            nameTv.setText(category.name);

            return v;
        }
    }
}
