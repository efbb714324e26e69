/*
 * Makes a span of text clickable so that tapping it opens the terms-of-use page in
 * WebViewActivity, started from the AddGroupActivity the span holds.
 */
package app.group.listeners;

import android.text.style.ClickableSpan;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.WebViewActivity;
import com.pelnozo.tools.sharegroup.ui.group.AddGroupActivity;

public class AddGroupTermsSpan extends ClickableSpan {
    public final AddGroupActivity activity;

    public AddGroupTermsSpan(AddGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WebViewActivity.start(activity, "Term of use", "https://www.linkhub.example/tos.html");
    }
}
