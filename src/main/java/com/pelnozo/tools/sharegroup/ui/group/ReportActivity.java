/*
 * Lets the user report a group or a trend. The reason is the typed text or, when that is empty,
 * the text of the checked radio button. Each target id passed in the launching intent gets its own
 * task on a new thread. The tasks receive the activity's TrendViewModel, and the screen reacts to
 * that model's actionResult through a single observer.
 */
package com.pelnozo.tools.sharegroup.ui.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import app.group.tasks.ReportGroupTask;
import app.group.tasks.ReportTrendTask;
import app.group.tasks.TrendViewModel;
import app.model.ItemInfo;

public class ReportActivity extends BaseActivity {
    public int groupId;
    public int trendId;
    public RadioGroup radioGroup;
    public EditText reasonEditText;
    public TrendViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra yields -1, and -1 means no report of that kind is sent. An intent may
        // carry both ids, and then one click starts two reports.
        groupId = getIntent().getIntExtra("groupId", -1);
        trendId = getIntent().getIntExtra("trendId", -1);

        // Scoped to this activity, so the same instance and its actionResult are returned after a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);

        // Observed with the activity as owner, so results are delivered only while it is at least
        // started, and the observer goes away with it.
        viewModel.actionResult.observe(this, new Observer<ItemInfo>() {
            @Override
            public void onChanged(ItemInfo result) {
                // Code 1 counts as success and closes the screen; anything else shows the msg
                // and keeps the form open so the user can try again.
                if (result.code == 1) {
                    Toast.makeText(ReportActivity.this, R.string.report_success, Toast.LENGTH_SHORT).show();
                    finish();

                } else {
                    Toast.makeText(ReportActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        radioGroup = findViewById(R.id.reason_radiogroup);
        reasonEditText = findViewById(R.id.reason_edittext);

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonEditText.getText().toString();

                // Typed text takes precedence; the radio group is only consulted when the field is
                // empty.
                if (!TextUtils.isEmpty(reason)) {
                    if (groupId != -1) {
                        new Thread(new ReportGroupTask(viewModel, reason, groupId)).start();
                    }
                    if (trendId != -1) {
                        new Thread(new ReportTrendTask(viewModel, reason, trendId)).start();
                    }

                } else {
                    // getCheckedRadioButtonId returns -1 when nothing is checked, so no case
                    // matches and reason stays the empty text read above.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.radio1:
                            reason =  getString(R.string.report_reason1);
                            break;

                        case R.id.radio2:
                            reason =  getString(R.string.report_reason2);
                            break;

                        case R.id.radio3:
                            reason =  getString(R.string.report_reason3);
                            break;

                        case R.id.radio4:
                            reason =  getString(R.string.report_reason4);
                            break;
                    }

                    if (groupId != -1) {
                        new Thread(new ReportGroupTask(viewModel, reason, groupId)).start();
                    }

                    if (trendId != -1) {
                        new Thread(new ReportTrendTask(viewModel, reason, trendId)).start();
                    }
                }
            }
        });
    }
}
