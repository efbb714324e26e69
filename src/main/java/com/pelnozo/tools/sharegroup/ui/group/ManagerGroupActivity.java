/*
 * Lists the groups the user manages, in one of two modes chosen by the boolean choose extra. In
 * choose mode, a ChooseGroupAdapter receives the int id from the intent and the groups LiveData
 * goes to ManagerGroupFilterObserver. Otherwise a ManagedGroupAdapter with
 * ManagerGroupItemListener is used, and actionResult also gets ManagerGroupDeleteObserver. Both
 * modes page through loadMyGroups with advertId, and refreshing records whether the latest request
 * asked for the first page. Tapping the add view opens a cached terms dialog whose agreement text
 * carries two styled, clickable spans and whose agree button gets ManagerAddGroupClickListener.
 */
package com.pelnozo.tools.sharegroup.ui.group;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import app.group.listeners.ManagerAddGroupClickListener;
import app.group.listeners.ManagerDismissClickListener;
import app.group.listeners.ManagerGroupAdapterListener;
import app.group.listeners.ManagerGroupDeleteObserver;
import app.group.listeners.ManagerGroupFilterObserver;
import app.group.listeners.ManagerGroupItemListener;
import app.group.listeners.ManagerGroupLoadObserver;
import app.group.listeners.ManagerPrivacySpan;
import app.group.listeners.ManagerTermsSpan;
import app.group.tasks.TrendViewModel;
import app.group.ui.ChooseGroupAdapter;
import app.group.ui.ManagedGroupAdapter;

public class ManagerGroupActivity extends BaseActivity {


    public TrendViewModel groupViewModel;

    public SwipeRefreshLayout refreshLayout;
    public ManagedGroupAdapter adapter;
    public ChooseGroupAdapter chooseAdapter;

    /**
     * True when the latest loadMyGroups request asked for the first page (start, refresh or
     * resume), false when it asked for a next page.
     */
    public boolean refreshing;

    /**
     * Read from the intent once in onCreate. It decides which adapter and observers are attached.
     */
    public boolean choosing = false;

    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.add_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built on the first tap and cached in termsDialog; later taps only
                // show it again.
                if (termsDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ManagerGroupActivity.this);
                    // Inflated with no parent, since the builder takes the view through setView.
                    final View dialogView = LayoutInflater.from(ManagerGroupActivity.this).inflate(R.layout.dialog_term_layout, null, false);
                    dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new ManagerDismissClickListener(ManagerGroupActivity.this));
                    dialogView.findViewById(R.id.agree_btn).setOnClickListener(new ManagerAddGroupClickListener(ManagerGroupActivity.this));

                    TextView userAgreement = dialogView.findViewById(R.id.userAgreement_tv);
                    builder.setView(dialogView);

                    String text = getString(R.string.user_agreement);
                    SpannableString spannableString = new SpannableString(text);

                    // Both titles must appear in user_agreement exactly as written, or setLinkSpan
                    // gets a start of -1.
                    setLinkSpan(text, "Term of use", spannableString, new ManagerTermsSpan(ManagerGroupActivity.this));
                    setLinkSpan(text, "Privacy policy", spannableString, new ManagerPrivacySpan(ManagerGroupActivity.this));

                    userAgreement.setText(spannableString);
                    // LinkMovementMethod lets taps reach the ClickableSpans; without it the links
                    // would be styled but inert.
                    userAgreement.setMovementMethod(LinkMovementMethod.getInstance());

                    termsDialog = builder.create();
                }
                termsDialog.show();
            }
        });

        recyclerView = findViewById(R.id.group_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                groupViewModel.loadMyGroups(advertId, true);
            }
        });

        // Load the next page once the last item becomes visible while scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isScrolling = false;

            private RecyclerView.LayoutManager layoutManager;
            public int lastVisibleItem, totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    layoutManager = recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                if (isScrolling) {
                    // Example: with 12 rows, a last visible position of 11 requests the next page,
                    // but only during a drag or fling.
                    if (totalItemCount != lastVisibleItem && lastVisibleItem == totalItemCount - 1) {
                        refreshing = false;
                        groupViewModel.loadMyGroups(advertId, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING;
            }
        });


        groupViewModel = new ViewModelProvider(this).get(TrendViewModel.class);
        choosing = getIntent().getBooleanExtra("choose", false);

        if (choosing) {
            // The id defaults to -1 when the extra is absent.
            int selectedId = getIntent().getIntExtra("id", -1);

            chooseAdapter = new ChooseGroupAdapter(this, selectedId);
            chooseAdapter.listener = new ManagerGroupAdapterListener(this);
            recyclerView.setAdapter(chooseAdapter);
            groupViewModel.groups.observe(this, new ManagerGroupFilterObserver(this));
        } else {
            adapter = new ManagedGroupAdapter(this);
            adapter.listener = new ManagerGroupItemListener(this);
            recyclerView.setAdapter(adapter);

            groupViewModel.groups.observe(this, new ManagerGroupLoadObserver(this));

            groupViewModel.actionResult.observe(this, new ManagerGroupDeleteObserver(this));
        }
        // onResume runs right after onCreate, so on a first start the first page is requested from
        // both places.
        groupViewModel.loadMyGroups(advertId, true);

    }

    public AlertDialog dialog;

    public AlertDialog termsDialog;

    /**
     * Styles the first occurrence of title in text with an underline, the given click span and an
     * opaque ARGB color, all over one range. Example: text "Agree to Term of use" with title "Term
     * of use" gives start 9 and end 20. If title is absent, indexOf returns -1 and setSpan rejects
     * the range with an exception. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
     * outside the spans.
     */
    public final void setLinkSpan(String text, String title, SpannableString spannableString, final ClickableSpan span) {
        int start = text.indexOf(title);
        int end = start + title.length();
        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF0857E7), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the first page each time the screen returns to the foreground, so the list is
        // reloaded on every resume.
        refreshing = true;
        groupViewModel.loadMyGroups(advertId, true);
    }
}
